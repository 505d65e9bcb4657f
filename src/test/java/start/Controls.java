package start;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The controls that job tests tap, checked as a user sees them. */
public final class Controls {

    private Controls() {
    }

    /**
     * The control as a user sees it: on the screen, with a size, with a word or art of its own or inside it, and
     * not covered by another control that would take a tap at its middle. Returns it, to be tapped.
     */
    public static <T extends View> T shown(T view) {
        assertTrue("the control is missing", view != null);
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " shows no word or art", wordOrArt(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View hit = tapped(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        assertTrue(name + " is covered by " + hit, hit == null || holds(hit, view) || holds(view, hit));
        return view;
    }

    /** The view that a tap at this point of the window reaches: the topmost shown view there that takes clicks. */
    private static View tapped(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            // Drawn and touched in order of elevation, then of place among the children: the last on top.
            children.sort(Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View hit = tapped(children.get(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean holds(View outer, View inner) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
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
