/*
 * Holds the zoom state prepared on entry and plays the reverse zoom when the activity leaves.
 */
package transition;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.animation.DecelerateInterpolator;
import ui.zoom.ZoomAnimParams;
import ui.zoom.ZoomHelper;

public class TransitionHandle {
  private final ZoomAnimParams transitionData;
  private TimeInterpolator interpolator;
  private Animator.AnimatorListener listener;

  public TransitionHandle(ZoomAnimParams transitionData) {
    this.transitionData = transitionData;
  }

  /**
   * Use this in place of activity.finish(): finish runs inside the Runnable given to runZoomOut,
   * and the zero transition keeps the system exit animation from playing as well.
   */
  public void finishWithTransition(final Activity activity) {
    if (null == interpolator) interpolator = new DecelerateInterpolator();
    ZoomHelper.runZoomOut(transitionData, interpolator, new Runnable() {
      @Override public void run() {
        activity.finish();
        activity.overridePendingTransition(0, 0);
      }
    }, listener);
  }
}
