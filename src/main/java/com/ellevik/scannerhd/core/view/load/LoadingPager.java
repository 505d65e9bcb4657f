/*
 * Full-size loading layer with a prompt and two balls whose margins swing between two dimensions
 * on an endless animator. setState() chooses the mode: state 2 hides the layer and stops the
 * animator, and any other value shows it with a transparent background and starts the animator.
 * The animator also stops on GONE visibility or when detached, and restarts on attach while the
 * layer is showing. isShowing() reports the inner root's visibility, not this view's.
 */
package com.ellevik.scannerhd.core.view.load;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;

import java.lang.ref.WeakReference;

/**
 * 加载页
 */

public class LoadingPager extends FrameLayout {

    public LoadingPager(Context context) {
        // All constructors funnel into the three-argument one, which builds the view once through
        // init().
        this(context, null);
    }

    private View root;

    private TextView tvPrompt;

    private View vState;

    private View ivLeftBall;

    private View ivRightBall;

    private ValueAnimator animator;

    /**
     * When false, the background's touch listener returns true and consumes touches, so views
     * beneath get none.
     */
    private boolean isShowBg = true;

    private View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_loading, null);
        tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
        vState = view.findViewById(R.id.view_state_bg);
        ivLeftBall = view.findViewById(R.id.iv_left_ball);
        ivRightBall = view.findViewById(R.id.iv_right_ball);
        vState.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isShowBg;
            }
        });
        // The animator runs from 10 dip to 33 dip and back to 10 dip in 600 ms. REVERSE then
        // replays that path backwards forever, so the margin never jumps between cycles.
        int[] values = new int[3];
        int pixel10 = getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip),
                pixel33 = getResources().getDimensionPixelOffset(R.dimen.dimen_33_dip);
        values[0] = pixel10;
        values[1] = pixel33;
        values[2] = pixel10;
        animator = ValueAnimator.ofInt(values);
        animator.setDuration(600);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.addUpdateListener(new MarginUpdateListener(ivLeftBall, ivRightBall));
        return view;
    }

    private void init() {
        root = createView();
        if (root != null) {
            addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public LoadingPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPrompt(String prompt) {
        tvPrompt.setVisibility(VISIBLE);
        tvPrompt.setText(prompt);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE hides root and stops the animator. Setting VISIBLE does not show root or
        // restart the animation; setState must be called for that.
        if (visibility == GONE) {
            root.setVisibility(GONE);
            animator.cancel();
        }
    }

    private void hideLoading() {
        root.setVisibility(GONE);
        animator.cancel();
    }

    private void showLoading() {
        root.setVisibility(VISIBLE);
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation cancelled on detach, but only when the layer was left showing and
        // the animator is not already running.
        if (isShowing() && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public boolean isShowing() {
        return root != null && root.getVisibility() == VISIBLE;
    }

    public void setState(int state, String prompt, boolean isShowBg) {
        this.isShowBg = isShowBg;
        if (!TextUtils.isEmpty(prompt)) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(prompt);
        } else {
            tvPrompt.setVisibility(GONE);
        }
        switch (state) {
            case 2:
                hideLoading();
                break;
            default:
                vState.setBackgroundColor(getResources().getColor(R.color.transparent));
                showLoading();
                break;
        }
    }

    private static class MarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * The listener holds the views only weakly, so the animator does not keep them reachable;
         * once either view is collected, updates are skipped.
         */
        private final WeakReference<View> rightBallRef;
        private final WeakReference<View> leftBallRef;

        MarginUpdateListener(View ivLeftBall, View ivRightBall) {
            rightBallRef = new WeakReference<>(ivRightBall);
            leftBallRef = new WeakReference<>(ivLeftBall);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (rightBallRef.get() == null || leftBallRef.get() == null) {
                return;
            }
            int animatValue = (int) animation.getAnimatedValue();
            // The same animated value sets the right ball's right margin and the left ball's left
            // margin, so both margins change in step.
            MarginLayoutParams lp = (MarginLayoutParams) rightBallRef.get().getLayoutParams();
            lp.rightMargin = animatValue;
            rightBallRef.get().setLayoutParams(lp);
            lp = (MarginLayoutParams) leftBallRef.get().getLayoutParams();
            lp.leftMargin = animatValue;
            leftBallRef.get().setLayoutParams(lp);
        }
    }

}
