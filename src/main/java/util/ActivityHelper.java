package util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the page of a screen that draws under the status bar above the soft keyboard: the content
 * is given the height of the window part that stays visible.
 */
public class ActivityHelper {

    public static void register(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            child.getWindowVisibleDisplayFrame(visible);
            int usableHeight = visible.bottom;
            int fullHeight = child.getRootView().getHeight();
            // A keyboard takes more than a quarter of the screen; smaller gaps are the bars.
            int height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            if (params.height != height) {
                params.height = height;
                child.requestLayout();
            }
        });
    }
}
