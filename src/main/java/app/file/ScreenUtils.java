/*
 * Reads the context's display metrics to give the screen size in pixels and to turn dp into
 * pixels.
 */
package app.file;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounded to the nearest pixel: 30dp at density 3 gives 90.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounding instead of truncating: 1.5dp at density 3 is 4.5, which gives 5.
        return Math.round(dp * metrics.density);
    }
}
