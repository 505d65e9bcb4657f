package util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window 工具类
 */
public class WindowUtils {
  /**
   * Whether the window has FLAG_DIM_BEHIND set
   * @param activity The activity
   * @return {@code true}: yes<br>{@code false}: no
   */
  public static boolean isDimBehind(Activity activity) {
    // Tests one bit of the window flags; other flags set alongside do not change the result.
    return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
  }
}
