/*
 * Debounces clicks by comparing the current time with a stored last click time, either one static
 * time shared by every caller or one time stored per view in a tag.
 */
package app.file;

import android.view.View;

import com.ellevik.scannerhd.core.R;

public class ClickUtils {

    public static long lastClickTime;

    /**
     * A click inside the window returns true and does not move lastClickTime, so the window counts
     * from the last accepted click; a negative gap from a clock change counts as a new click.
     */
    public static boolean isClickWithin(int millisecond) {
        long time = System.currentTimeMillis();
        boolean isFastClick = false;

        long timeD = time - lastClickTime;
        if (timeD < millisecond && timeD >= 0) {
            isFastClick = true;
        } else {
            lastClickTime = time;
        }

        return isFastClick;
    }

    /**
     * The first click on a view only stores its time and returns false; the tag must hold a Long
     * or the unboxing cast throws.
     */
    public static boolean isViewClickWithin(View view, long millisecond) {
        boolean isFastClick = false;
        final long currentClickTime = System.currentTimeMillis();
        Object tag = view.getTag(R.id.last_click_time);

        if (tag == null) {
            view.setTag(R.id.last_click_time, currentClickTime);
            return false;
        }

        long lastClickTime = (long) tag;

        isFastClick = (currentClickTime - lastClickTime) < millisecond;
        if (!isFastClick) {
            view.setTag(R.id.last_click_time, currentClickTime);
        }
        return isFastClick;
    }

    public static boolean isFastClick() {
        return isClickWithin(1000);
    }

    public static boolean isViewFastClick(View view) {
        return isViewClickWithin(view, 1000);
    }
}
