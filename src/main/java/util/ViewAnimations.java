/*
 * Show and hide animations for panels: slideIn and slideOut move a view vertically while fading it
 * over 150 ms, and fadeSlideIn swaps one view for another with a short drop-in. slideIn makes both
 * views visible as it starts and slideOut hides both once it ends, so visibility changes follow
 * the animation.
 */
package util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.view.View;
import android.view.animation.PathInterpolator;

public class ViewAnimations {
  public static void slideIn(View origin, View target, int toTranslationY) {

    // Zero means slide in from one full height below; measure(0, 0) passes UNSPECIFIED specs, so
    // the view reports its natural height.
    if (toTranslationY == 0) {
      target.measure(0, 0);
      toTranslationY = target.getMeasuredHeight();
    }

    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(target, "translationY", toTranslationY, 0);

    translateAnimator.setDuration(150); // 动画时长

    // A quadratic curve with control point (0.4, 0.2) starts slowly and speeds up toward the end.
    Path curve = new Path();// 贝瑟尔曲线
    curve.moveTo(0, 0);
    curve.quadTo(0.4f, 0.2f, 1, 1f);
    PathInterpolator interpolator = new PathInterpolator(curve);

    translateAnimator.setInterpolator(interpolator);

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
    alphaAnimator.setDuration(150);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(translateAnimator, alphaAnimator);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      // Both views are made visible when the set starts, so callers may leave them hidden
      // beforehand.
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        target.setVisibility(View.VISIBLE);
        origin.setVisibility(View.VISIBLE);
      }
    });
    animatorSet.start();
  }

  public static void slideOut(View textLayout, View textClickView, View origin, int endY) {
    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(textLayout, "translationY", 0, endY);
    translateAnimator.setDuration(150);
    // 设置贝瑟尔曲线
    Path curve = new Path();// 贝瑟尔曲线
    curve.moveTo(0, 0);
    curve.quadTo(0.4f, 0.2f, 1, 1f);
    PathInterpolator interpolator = new PathInterpolator(curve);
    translateAnimator.setInterpolator(interpolator);

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textLayout, "alpha", 1, 0);
    alphaAnimator.setDuration(150);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(translateAnimator, alphaAnimator);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      // Both views are set GONE only after the fade ends, so the exit animation stays visible
      // while it plays.
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        origin.setVisibility(View.GONE);
        textLayout.setVisibility(View.GONE);
      }
    });
    animatorSet.start();
  }

  public static void fadeSlideIn(View origin, View target, View textClickView, int toTranslationY) {
    // A null origin skips the whole swap and leaves target unchanged.
    if (null == origin) return;
    origin.setVisibility(View.GONE);
    target.setVisibility(View.VISIBLE);

    // 设置贝瑟尔曲线
    Path curve = new Path();// 贝瑟尔曲线
    curve.moveTo(0, 0);
    // A control y of 8 makes the fraction overshoot to about 4.27 near the middle, so the
    // translation (-8 plus 8 times the fraction) reaches about +26 pixels before settling at 0.
    curve.quadTo(0.0f, +8.0f, 1.0f, 1.0f);
    PathInterpolator interpolator = new PathInterpolator(curve);

    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(target, "translationY", -8, 0);

    translateAnimator.setDuration(300); // 动画时长
    translateAnimator.setInterpolator(interpolator);

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
    alphaAnimator.setDuration(300);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(translateAnimator, alphaAnimator);
    animatorSet.start();
  }
}
