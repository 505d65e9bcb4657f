package start;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** The controls that job tests tap, checked as a user sees them. */
public final class Controls {

    private Controls() {
    }

    /**
     * The control as a user sees it: on the screen, with a size, and with a word or art of its own or inside it.
     * Returns it, to be tapped.
     */
    public static <T extends View> T shown(T view) {
        assertTrue("the control is missing", view != null);
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " shows no word or art", wordOrArt(view));
        return view;
    }

    /** Text, a picture or a drawing of its own, in a view that is visible and has a size, or in one of its children. */
    private static boolean wordOrArt(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view.getBackground() != null && !(view instanceof ViewGroup)) {
            return true;
        }
        for (Class<?> type = view.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
            try {
                type.getDeclaredMethod("onDraw", Canvas.class);
                return true;
            } catch (NoSuchMethodException e) {
                // not drawn by this class
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (wordOrArt(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
