/*
 * Fluent builder for the receiving side of a zoom transition. It reads the extras put on the
 * launch intent and prepares the zoom from the start view to an optional end view. The result is a
 * TransitionHandle, which is used later to zoom back out when the activity finishes.
 */
package transition;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import ui.zoom.ZoomAnimParams;
import ui.zoom.ZoomHelper;

public class ActivityTransitionBuilder {
  private Intent intent;
  private View startView;
  private TimeInterpolator interpolator;
  private View endView;
  private Animator.AnimatorListener listener;
  /**
   * Passed unchanged to ZoomHelper.prepareZoom unless setDuration replaces it.
   */
  private int duration = 300;

  private ActivityTransitionBuilder(Intent intent) {
    this.intent = intent;
  }

  public static ActivityTransitionBuilder from(Intent intent) {
    return new ActivityTransitionBuilder(intent);
  }

  public ActivityTransitionBuilder setStartView(View startView) {
    this.startView = startView;
    return this;
  }

  public ActivityTransitionBuilder setEndView(View endView) {
    this.endView = endView;
    return this;
  }

  /**
   * 用于设置跳转动画的持续时间,改变跳转动画的时间长度
   */
  public ActivityTransitionBuilder setDuration(int duration) {
    this.duration = duration;
    return this;
  }

  /**
   * 用于设置跳转动画的插值器,改变跳转动画的运动状态
   */
  public ActivityTransitionBuilder setInterpolator(TimeInterpolator interpolator) {
    this.interpolator = interpolator;
    return this;
  }

  /**
   * setStartView must be called first, because its context is read here; a missing interpolator
   * defaults to DecelerateInterpolator, which is stored on the builder itself.
   */
  public TransitionHandle build(Bundle savedInstanceState) {
    if (null == interpolator) interpolator = new DecelerateInterpolator();
    Context context = startView.getContext();
    Bundle bundle = intent.getExtras();
    ZoomAnimParams transitionData =
        ZoomHelper.prepareZoom(context, startView, bundle, savedInstanceState, duration, interpolator, listener, endView);
    return new TransitionHandle(transitionData);
  }
}
