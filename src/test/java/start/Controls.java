package start;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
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
     * The control as a user sees it: on the screen, with a size, its middle inside its window, with a word or art of
     * its own or inside it, and not covered by another control that would take a tap at its middle. Returns it, to be
     * tapped.
     */
    public static <T extends View> T shown(T view) {
        assertTrue("the control is missing", view != null);
        String name = view.getId() == View.NO_ID ? String.valueOf(view) : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " shows no word or art", wordOrArt(view));
        View window = view.getRootView();
        int[] middle = middle(view);
        if (!inside(middle, window)) {
            // A user scrolls a control in a scrolling page or list into view; elsewhere it stays where it is.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            middle = middle(view);
        }
        assertTrue(name + " lies outside its window at " + middle[0] + "," + middle[1], inside(middle, window));
        View hit = tapped(window, middle[0], middle[1], view);
        assertTrue(name + " is covered by " + hit, hit == null || holds(hit, view) || holds(view, hit));
        return view;
    }

    /** The middle of the view in its window's pixels. */
    private static int[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static boolean inside(int[] point, View window) {
        return point[0] >= 0 && point[1] >= 0 && point[0] < window.getWidth() && point[1] < window.getHeight();
    }

    /** A finger's tap: a down and an up at the middle of the control, sent to its window, where whatever lies there takes it. */
    public static void tap(View view) {
        int[] middle = middle(view);
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, middle[0], middle[1], 0);
        MotionEvent lift = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, middle[0], middle[1], 0);
        view.getRootView().dispatchTouchEvent(press);
        view.getRootView().dispatchTouchEvent(lift);
        press.recycle();
        lift.recycle();
    }

    /**
     * The word as a user reads it: shown, its text drawn in a colour that stands apart from most of what lies behind
     * it (not white on a white page). Returns its text.
     */
    public static String read(TextView view) {
        shown(view);
        View window = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int left = Math.max(0, at[0] + view.getCompoundPaddingLeft());
        int top = Math.max(0, at[1] + view.getExtendedPaddingTop());
        int right = Math.min(drawn.getWidth(), at[0] + view.getWidth() - view.getCompoundPaddingRight());
        int bottom = Math.min(drawn.getHeight(), at[1] + view.getHeight() - view.getExtendedPaddingBottom());
        int ink = luminance(view.getCurrentTextColor());
        int like = 0;
        int apart = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int difference = Math.abs(luminance(drawn.getPixel(x, y)) - ink);
                like += difference < 32 ? 1 : 0;
                apart += difference > 96 ? 1 : 0;
            }
        }
        String text = view.getText().toString();
        assertTrue("'" + text + "' is drawn in a colour too near what lies behind it", like > 0 && apart * 5 > (right - left) * (bottom - top) * 2);
        return text;
    }

    private static int luminance(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    /**
     * The view that a tap at this point of the window reaches: the topmost shown view there that takes clicks, or the
     * control itself where nothing above it takes the tap (a tap on a word then goes to what lies beneath it).
     */
    private static View tapped(View view, int x, int y, View control) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view == control) {
            return view;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            // Drawn and touched in order of elevation, then of place among the children: the last on top.
            children.sort(Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View hit = tapped(children.get(i), x, y, control);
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
