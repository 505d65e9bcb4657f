/*
 * Runs two overlay animations for the capture screen and reports their colours through listeners.
 * startFadeSequence plays a white overlay fading from alpha 255 to 0 in 100 ms and then a black
 * overlay darkening from 0 to 153 in 300 ms, reporting each colour to FadeListener.
 * startDropAnimation then shrinks and fades a view toward a pivot point, lightens the black shade
 * from 153 back to 0, and fades in an image view, all together over 300 ms with DropListener
 * callbacks. The value animators are created once and reused; each sequence gets a new
 * AnimatorSet.
 */
package scanner.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

import app.file.CollectionUtils;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CaptureTransitionAnimator {

    /**
     * This field is not volatile, unlike the one in AutoCaptureHelper.
     */
    private static CaptureTransitionAnimator instance;
    private ValueAnimator darkenAnimator;
    private ValueAnimator whiteFadeAnimator;
    /**
     * Records the phase: -1 reset, 0 fade running, 1 fade done, 2 drop running, 3 drop done.
     */
    private int state = -1;
    private FadeListener fadeListener;
    private ValueAnimator shadeAnimator;
    private ObjectAnimator fadeInAnimator;

    public static CaptureTransitionAnimator getInstance() {
        if (instance == null) {
            synchronized (CaptureTransitionAnimator.class) {
                if (instance == null) {
                    instance = new CaptureTransitionAnimator();
                }
            }
        }
        return instance;
    }

    public interface FadeListener {
        void onFadeStart();

        void onFadeColor(int color);

        void onFadeEnd();

        void onFadeCancel();
    }

    /**
     * 取消动画集
     */
    public void cancelAnimatorSet() {
        // Reaches only the set stored in the field, which is the one from startFadeSequence; the
        // drop set is held in a local variable.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFadeListener(FadeListener fadeListener) {
        this.fadeListener = fadeListener;
    }

    private DropListener dropListener;

    public interface DropListener {
        void onDropStart();

        void onDropColor(int color);

        void onDropEnd();

        void onDropCancel();
    }

    private AnimatorSet animatorSet;

    private ValueAnimator getWhiteFadeAnimator() {
        if (whiteFadeAnimator == null) {
            // The alpha falls from 255 to 0 on a white colour, so an opaque white flash clears
            // over 100 ms.
            whiteFadeAnimator = ValueAnimator.ofInt(255, 0);
            whiteFadeAnimator.setDuration(100);
            whiteFadeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (int) valueAnimator.getAnimatedValue();
                            if (fadeListener != null) {
                                fadeListener.onFadeColor(Color.argb(value, 255, 255, 255));
                            }
                        }
                    });
        }

        // A running instance is cancelled so that the new set plays it again from the start.
        if (whiteFadeAnimator.isRunning()) {
            whiteFadeAnimator.cancel();
        }
        return whiteFadeAnimator;
    }

    private ValueAnimator getDarkenAnimator() {
        if (darkenAnimator == null) {
            // Darkens to alpha 153, the value the shade animator later starts from, so the drop
            // continues from the same shade.
            darkenAnimator = ValueAnimator.ofInt(0, 153);
            darkenAnimator.setDuration(300);
            darkenAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (int) valueAnimator.getAnimatedValue();
                            if (fadeListener != null) {
                                fadeListener.onFadeColor(Color.argb(value, 0, 0, 0));
                            }
                        }
                    });
        }
        if (darkenAnimator.isRunning()) {
            darkenAnimator.cancel();
        }
        return darkenAnimator;
    }

    /**
     * 开始先由白色淡出、再变暗至透明度153的动画序列，颜色变化通过fadeListener回调
     */
    public void startFadeSequence() {
        // The state is reset before the set starts; the set's listener then moves it to 0 and 1.
        state = -1;
        ValueAnimator whiteFadeAnimator = getWhiteFadeAnimator();
        ValueAnimator darkenAnimator = getDarkenAnimator();
        // A new set is built on each call and stored so that startDropAnimation and
        // cancelAnimatorSet can cancel it.
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (fadeListener != null) {
                    fadeListener.onFadeCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = 1;
                if (fadeListener != null) {
                    fadeListener.onFadeEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                state = 0;
                if (fadeListener != null) {
                    fadeListener.onFadeStart();
                }
            }
        });
        // The darken animator starts only after the white fade ends, so the sequence takes about
        // 400 ms.
        animatorSet.play(darkenAnimator).after(whiteFadeAnimator);
        animatorSet.start();
    }

    private List<Animator> createDropAnimators(View dropView, int x, int y) {
        if (dropView == null) {
            Logger.error("getDropAnimator dropView is null>error!");
            // null makes startDropAnimation skip the shrink and still run the shade and fade-in
            // parts.
            return null;
        }
        // 创建缩放动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dropView, "scaleX", 1.f, .2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dropView, "scaleY", 1.f, .2f);
        // The pivot is in the view's own coordinates, so (x, y) is the point the view shrinks
        // toward, ending at 20% size and 20% alpha.
        dropView.setPivotX(x);
        dropView.setPivotY(y);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(dropView, "alpha", 1f, .2f);
        List<Animator> animators = new ArrayList<>();
        animators.add(scaleX);
        animators.add(scaleY);
        animators.add(alpha);
        return animators;
    }

    private ValueAnimator getShadeAnimator() {
        if (shadeAnimator == null) {
            // No duration is set here; startDropAnimation's set applies its own 300 ms to every
            // child.
            shadeAnimator = ValueAnimator.ofInt(153, 0);
            shadeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (int) valueAnimator.getAnimatedValue();
                            if (dropListener != null) {
                                dropListener.onDropColor(Color.argb(value, 0, 0, 0));
                            }
                        }
                    });
        }
        if (shadeAnimator.isRunning()) {
            shadeAnimator.cancel();
        }
        return shadeAnimator;
    }

    /**
     * 开始拖入动画,动画期间会调用fadeInAnimator
     *
     * @param dropView 缩小并淡出的view
     * @param x        缩放中心x
     * @param y        缩放中心y
     * @param imgView  淡入的view
     */
    public void startDropAnimation(View dropView, int x, int y, View imgView) {
        //如果存在 则取消
        if (animatorSet != null && animatorSet.isRunning()) {
            // A fade sequence still running is cancelled first, which sends onFadeCancel before
            // the drop begins.
            animatorSet.cancel();
        }
        List<Animator> animators = new ArrayList<>();
        List<Animator> dropAnimators = createDropAnimators(dropView, x, y);
        // createDropAnimators returns null for a null view, so only a non-empty list is added.
        if (CollectionUtils.isNotEmpty(dropAnimators)) {
            animators.addAll(dropAnimators);
        }
        ValueAnimator whiteFadeAnimator2 = getShadeAnimator();
        ObjectAnimator fadeInAnimator = getFadeInAnimator(imgView);
        if (whiteFadeAnimator2 != null) {
            animators.add(whiteFadeAnimator2);
        }
        if (fadeInAnimator != null) {
            animators.add(fadeInAnimator);
        }
        // This local set hides the field, so the drop animation cannot be cancelled through
        // cancelAnimatorSet.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // AnimatorSet.setDuration overrides each child's duration, so every part of the drop runs
        // for 300 ms together.
        animatorSet.setDuration(300);
        animatorSet.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (dropListener != null) {
                            dropListener.onDropCancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Unlike the cancel branch, only a finished drop moves the state to 3.
                        state = 3;
                        if (dropListener != null) {
                            dropListener.onDropEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        state = 2;
                        if (dropListener != null) {
                            dropListener.onDropStart();
                        }
                    }
                });
        animatorSet.start();
    }

    private ObjectAnimator getFadeInAnimator(View target) {
        if (target == null) {
            Logger.warn("getFadeInAnimator fadeInView is null>warn!");
            return null;
        }
        if (fadeInAnimator == null) {
            // The target is bound on first creation and rebound on each later call.
            fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.f, 1.f);
        }
        if (fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        // Points the shared animator at the view passed in this call, since it may differ from the
        // one it was created with.
        fadeInAnimator.setTarget(target);
        return fadeInAnimator;
    }
}
