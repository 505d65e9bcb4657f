/*
 * Draws a tap-to-focus marker: a square outline with short ticks at the middle of each side,
 * centered on a touch point. show runs a 400 ms animation that shrinks the square while keeping it
 * inside the view, then queues a hide after 4 seconds; hide fades the paint alpha to zero over 500
 * ms and then drops the square. The hidden flag, the shared paint alpha and borderRect are read by
 * both animators and onDraw, and each entry point cancels running animations first so an older one
 * cannot overwrite the new state.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class FocusBorderView extends View {
    /**
     * Half the side of the square when the show animation ends; initPaint replaces the 52 with a
     * dimension resource before any drawing.
     */
    private int baseSize = 52;
    private Paint paint;
    private RectF borderRect = null;

    private float centerX;
    private float centerY;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;

    public FocusBorderView(Context context) {
        this(context, null);
    }

    /**
     * Cleared by show and set by the hide animation only at alpha 0; while true, onDraw draws
     * nothing and the show animator stops reshaping the square.
     */
    boolean hidden = false;

    /**
     * Fires four seconds after show; if a fade has already finished, it only removes itself
     * instead of starting a second one.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!hidden) {
                Logger.debug("delay hide click Area!!!");
                hide();
            } else {
                cancelAutoHide();
            }
        }
    };
    public FocusBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Otherwise a queued hide would stay posted after the view leaves the window.
        cancelAutoHide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderRect != null && !hidden) {
            canvas.drawRect(borderRect, paint);
            // This and the next three lines each draw a 12 px tick from the middle of one side
            // toward the center.
            canvas.drawLine(borderRect.left, (borderRect.bottom + borderRect.top)/2.0F, borderRect.left + 12.0F,(borderRect.bottom + borderRect.top)/2.0F, paint);
            canvas.drawLine((borderRect.right + borderRect.left)/2.0F, borderRect.top, (borderRect.right + borderRect.left)/2.0F,borderRect.top + 12.0F, paint);
            canvas.drawLine(borderRect.right, (borderRect.bottom + borderRect.top)/2.0F, borderRect.right - 12.0F,(borderRect.bottom + borderRect.top)/2.0F, paint);
            canvas.drawLine((borderRect.right + borderRect.left)/2.0F, borderRect.bottom, (borderRect.right + borderRect.left)/2.0F,borderRect.bottom - 12.0F, paint);
        }
    }

    public void hide() {
        // Cancelling first stops the show animator from rebuilding the square during the fade; the
        // queued auto-hide is dropped because this hide replaces it.
        resetAnimations();
        startHideAnimation();
        cancelAutoHide();
    }

    // Shifts the border so that it stays at least 20px inside the view
    private void clampToBounds() {
        int parentLeft = 20;
        int parentTop = 20;
        int parentRight = getWidth() - 20;
        int parentBottom = getHeight() - 20;
        // The square is moved, never resized. In a 1080 px wide view, left -10 and right 150
        // become 20 and 180. If the square is wider or taller than the view minus 40 px, the left
        // or top check wins.
        if (borderRect.left < parentLeft) {
            borderRect.right += (parentLeft - borderRect.left);
            borderRect.left = parentLeft;
        } else if (borderRect.right > parentRight) {
            borderRect.left -= (borderRect.right - parentRight);
            borderRect.right = parentRight;
        }
        if (borderRect.top < parentTop) {
            borderRect.bottom += (parentTop - borderRect.top);
            borderRect.top = parentTop;
        } else if (borderRect.bottom > parentBottom) {
            borderRect.top -= (borderRect.bottom - parentBottom);
            borderRect.bottom = parentBottom;
        }
    }

    private void scheduleAutoHide() {
        // Removing first keeps at most one hide queued, so each new tap restarts the 4 second
        // countdown.
        cancelAutoHide();
        postDelayed(hideRunnable, 4000);
    }

    private void cancelAutoHide() {
        removeCallbacks(hideRunnable);
    }

    private void resetAnimations() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        // A cancelled fade can leave the shared paint partly transparent, so full opacity is
        // restored.
        paint.setAlpha(255);
    }

    private void startHideAnimation() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        hideAnimator = ValueAnimator.ofInt(255, 0);
        hideAnimator.setDuration(500);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                // On the last frame the square is dropped, so the next show builds a fresh one at
                // the new center.
                if (value == 0) {
                    hidden = true;
                    borderRect = null;
                }
                paint.setAlpha(value);
                postInvalidate();
            }
        });
        hideAnimator.start();
    }

    private void initPaint(Context context) {
        baseSize = (int) context.getResources().getDimension(R.dimen.dimen_40_dip);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void startShowAnimation() {
        // Factor applied to baseSize: with baseSize 40 px the half-width goes from 72 to 40, so
        // the side shrinks from 144 to 80 px.
        showAnimator = ValueAnimator.ofFloat(1.8f, 1);
        showAnimator.setDuration(400);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                           @Override
                                           public void onAnimationUpdate(ValueAnimator animator) {
                                               if (hidden) {
                                                   Logger.debug("showAnimation has hide!");
                                               } else {
                                                   if (borderRect == null) {
                                                       borderRect = new RectF();
                                                   }
                                                   float value = (float) animator.getAnimatedValue();
                                                   float evaluateWidth = value * baseSize;
                                                   borderRect.left = centerX - evaluateWidth;
                                                   borderRect.top = centerY - evaluateWidth;
                                                   borderRect.right = centerX + evaluateWidth;
                                                   borderRect.bottom = centerY + evaluateWidth;
                                                   clampToBounds();
                                               }
                                               postInvalidate();
                                           }
                                       }
        );

        showAnimator.start();
    }

    public void show(float x, float y) {
        centerX = x;
        centerY = y;
        // Cleared before the animation starts so its first frame draws instead of being skipped.
        hidden = false;
        resetAnimations();
        startShowAnimation();
        scheduleAutoHide();
    }
}
