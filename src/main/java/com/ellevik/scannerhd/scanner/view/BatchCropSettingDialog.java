/*
 * Overlay with a radio group whose choice is written through
 * AppSettings.setDefaultGotoCropAfterCapture, together with a flag marking this prompt as shown.
 * Pressing confirm runs both writes on a background thread. Only after that task completes does
 * the UI thread shrink the panel toward anchorView and hide the whole overlay. The inflated
 * content swallows every touch, so views underneath get no input while it is visible.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.ellevik.scannerhd.scanner.R;

import java.util.concurrent.Callable;

import app.file.ClickUtils;
import config.flags.AppFlags;
import app.settings2.AppSettings;

import bolts.Continuation;
import bolts.Task;

public class BatchCropSettingDialog extends FrameLayout {
    private Activity activity;
    private View defaultGotoCropView;
    private View anchorView;

    public BatchCropSettingDialog(Activity activity, View anchorView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        // Content is built in the constructor, so the overlay is ready once created; anchorView
        // must be non-null by the time dismissWithAnimation runs.
        inflateView();

    }

    public BatchCropSettingDialog inflateView() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.batch_crop_setting_dialog, null);
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //消耗touch事件，不让事件传递给下一层
                return true;
            }
        });

        defaultGotoCropView = view.findViewById(R.id.ll_default_goto_crop_setting);
        final RadioGroup checkGroup = (RadioGroup) view.findViewById(R.id.rg_batch_crop_setting);
        view.findViewById(R.id.rl_batch_crop_setting_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores rapid repeat taps reported by ClickUtils so the save and the animation
                // do not start twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // getCheckedRadioButtonId returns -1 when nothing is checked, which
                // saveCropSetting stores as false like any id other than rb_single.
                saveCropSetting(checkGroup.getCheckedRadioButtonId());
            }
        });
        addView(view);
        return this;
    }

    private void saveCropSetting(final int checkedRadioButtonId) {
        // Storage writes run on the Bolts background executor. continueWith then runs on the UI
        // thread whether the call succeeded or threw, so the panel is dismissed in both cases.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // True only when the rb_single button was the checked one.
                AppSettings.setDefaultGotoCropAfterCapture(checkedRadioButtonId == R.id.rb_single);
                AppFlags.setShownDefaultGotoPreCrop();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                // Guards against the panel view not being found in the inflated layout.
                if (defaultGotoCropView != null) {
                    dismissWithAnimation(defaultGotoCropView);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 将target缩小并移动到anchorView下方，动画结束后隐藏弹层
     */
    public void dismissWithAnimation(final View target) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width and height animate to 0 while the position moves, so the panel collapses into a
        // point under the anchor. Each frame rewrites the layout params, and the cast requires
        // target's parent to use FrameLayout.LayoutParams.
        ValueAnimator valueAnimatorWidth = ValueAnimator.ofInt(target.getWidth(), 0);
        final long duration = 300;
        valueAnimatorWidth.setDuration(duration);
        valueAnimatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int width = (Integer) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                layoutParams.width = width;
                target.setLayoutParams(layoutParams);
            }
        });
        ValueAnimator valueAnimatorHeight = ValueAnimator.ofInt(target.getHeight(), 0);
        valueAnimatorHeight.setDuration(duration);
        valueAnimatorHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (Integer) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                layoutParams.height = height;
                target.setLayoutParams(layoutParams);
            }
        });
        // The end point is the anchor's bottom-left corner: an anchor at x 40, y 100 with height
        // 60 gives (40, 160). getX and getY are measured relative to each view's own parent.
        float finalX = anchorView.getX();
        float finalY = anchorView.getY() + anchorView.getHeight();

        ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(target, "x", target.getX(), finalX);
        ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(target, "y", target.getY(), finalY);
        AnimatorSet animatorSet = new AnimatorSet();
        // All four animators use the 300 ms duration, so they start and finish together.
        animatorSet.playTogether(yObjectAnimator, xObjectAnimator, valueAnimatorWidth, valueAnimatorHeight);
        animatorSet.setDuration(duration);
        animatorSet.start();
        // When the y animation ends, the whole overlay, not just target, is set to GONE.
        yObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                BatchCropSettingDialog.this.setVisibility(View.GONE);
            }
        });
    }

}
