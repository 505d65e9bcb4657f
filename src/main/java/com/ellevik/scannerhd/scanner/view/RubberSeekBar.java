/*
 * Implements a stepped horizontal slider: a bar, valueCount dots of growing size and a thumb that
 * settles on the nearest dot. The value at index i is minValue + i * valueInterval. Each onDraw
 * recomputes the dot centres into dotPositions, and touch hit-testing, snapping and the tap
 * animation all read that array, so they rely on a previous draw. Dragging the thumb reports
 * interpolated values. Tapping a dot animates the thumb there over 300 ms. Either path ends in
 * snapToNearestValue, which commits currentIndex and reports isStopped true.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class RubberSeekBar extends View {

    /**
     * Reads currentIndex rather than the thumb's drawn position, so during a drag it still returns
     * the last snapped value.
     */
    public int getValue() {
        return minValue + currentIndex * valueInterval;
    }


    public interface OnValueChangeListener {

        /**
         * isStopped is true only from snapToNearestValue. During a drag or animation the value is
         * interpolated and index is still the index before the move.
         */
        void onValueChanged(int value, int index, boolean isStopped);

        /**
         * Called on a down that hits the thumb or a dot; onDragEnd follows on the matching up or
         * cancel.
         */
        void onDragStart();

        void onDragEnd();
    }
    private int barColor;
    private final static String logTag = "RubberSeekBar";

    private int barHeight;

    /**
     * At least 2 is needed, since the interval and the dot spacing both divide by valueCount - 1.
     */
    private int valueCount;

    private int thumbRadius;

    private int thumbBackgroundColor;

    private Drawable thumbDrawable;

    private int minValue;

    private int maxValue;

    private int valueInterval;

    /**
     * Changed only by snapToNearestValue and setDefaultThumbPosition.
     */
    private int currentIndex = 0;

    /**
     * Filled by drawDots on every draw; findNearestIndex, findTouchedDot and the tap animation
     * read these positions.
     */
    private int[] dotRadii;
    private int[] dotPositions;

    /**
     * 0 doubles as "not yet placed"; drawThumb then moves the thumb to the dot at currentIndex.
     */
    private int thumbX;

    private boolean isDraggingThumb;

    private boolean isTappingDot;

    private OnValueChangeListener valueChangeListener;

    /**
     * Kept so that a new dot tap can cancel an animation that is still running.
     */
    private ValueAnimator moveAnimator;

    /**
     * This constructor skips initAttributes, so valueInterval stays 0 and every value equals
     * minValue until setMinValue, setMaxValue or setValueCount runs.
     */
    public RubberSeekBar(Context context) {
        super(context);
        initDefaults();
    }

    private void drawBar(Canvas canvas) {
        Paint barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);

        // Inset by thumbRadius at both ends, matching the shifted first and last dots, so the
        // thumb stays inside the view at either end.
        canvas.drawRect(thumbRadius, getHeight() / 2 - barHeight / 2, getWidth() - thumbRadius, getHeight() / 2 + barHeight / 2, barPaint);
    }

    private void drawDots(Canvas canvas) {
        Paint dotPaint = new Paint();
        dotPaint.setColor(barColor);
        dotPaint.setStyle(Paint.Style.FILL);
        // Integer spacing: width 1000 with 5 values gives 250, so the dots fall at 0, 250, 500,
        // 750, 1000 before the end shifts.
        int spacing = getWidth() / (valueCount - 1);

        // barHeight 20 gives base 12 and, with +3 per index, radii 12, 15, 18, 21, 24.
        int valueRadius = (barHeight + 5) / 2;
        for (int i = 0; i < valueCount; i++) {
            int dotRadius = valueRadius + i * 3;
            dotRadii[i] = dotRadius;

            int dotX = i * spacing;
            if (0 == i ) {
                // With thumbRadius 50 the outer dots move to 50 and 950, while the inner ones stay
                // at 250, 500 and 750.
                dotX += thumbRadius;
            }

            if (i == valueCount - 1) {
                dotX -= thumbRadius;
            }
            dotPositions[i] = dotX;

            canvas.drawCircle(dotX, getHeight() / 2, dotRadius, dotPaint);
        }
    }

    private void drawThumb(Canvas canvas) {
        Paint thumbPaint = new Paint();
        thumbPaint.setColor(thumbBackgroundColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        // Covers the first draw, and any later draw where the thumb is dragged to exactly x 0.
        if (0 == thumbX) {
            thumbX = dotPositions[currentIndex];
        }
        if (thumbDrawable != null) {
            int thumbY = getHeight() / 2;
            thumbDrawable.setBounds(thumbX - thumbRadius, thumbY - thumbRadius, thumbX + thumbRadius, thumbY + thumbRadius);
            thumbDrawable.draw(canvas);
        } else {
            canvas.drawCircle(thumbX, getHeight() / 2, thumbRadius, thumbPaint);
        }
    }

    /**
     * Linear scan; the strict < keeps the lower index on a tie, so a thumb exactly halfway between
     * two dots goes to the left one.
     */
    private int findNearestIndex() {
        int nearestIndex = 0;
        int minDiff = Integer.MAX_VALUE;

        for (int i = 0; i < valueCount; i++) {
            int diff = Math.abs(thumbX - dotPositions[i]);
            if (diff < minDiff) {
                minDiff = diff;
                nearestIndex = i;
            }
        }

        return nearestIndex;
    }

    /**
     * Each dot's hit circle has thumbRadius as its radius, and the first match in index order
     * wins; -1 means no dot was hit.
     */
    private int findTouchedDot(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        for (int i = 0; i < dotPositions.length; i++) {
            float dotX = dotPositions[i];
            float dotY = getHeight() / 2f;
            double distance = Math.sqrt(Math.pow(touchX - dotX, 2) + Math.pow(touchY - dotY, 2));
            if (distance <= thumbRadius) {
                return i;
            }
        }

        return -1;
    }

    private void initDefaults() {
        barColor = 0xFF888888;
        barHeight = 20;
        valueCount = 5;
        thumbRadius = 50;
        thumbBackgroundColor = 0xFF0000FF;
        thumbDrawable = null;
        minValue = 0;
        maxValue = 100;
        dotRadii = new int[5];
        dotPositions = new int[5];
        thumbX = 0;
        isDraggingThumb = false;
        isTappingDot = false;
    }

    private boolean isThumbTouched(float x, float y) {
        double distance = Math.sqrt(Math.pow(x - thumbX, 2) + Math.pow(y - getHeight() / 2, 2));
        Logger.debug(logTag, "isThumbTouched: distance:" + distance + " thumbRadius:" + thumbRadius + " thumbX:" + thumbX);
        // The hit area is twice the drawn radius, making the thumb easier to grab than it looks.
        return distance <= thumbRadius*2;
    }

    private void setThumbX(float x) {
        this.thumbX = (int) x;
        invalidate();
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RubberSeekBar);
        thumbRadius = a.getDimensionPixelSize(R.styleable.RubberSeekBar_thumbRadius, thumbRadius);
        barHeight = a.getDimensionPixelSize(R.styleable.RubberSeekBar_barHeight, barHeight);
        thumbBackgroundColor = a.getColor(R.styleable.RubberSeekBar_thumbBackground, thumbBackgroundColor);
        thumbDrawable = a.getDrawable(R.styleable.RubberSeekBar_thumbBackgroundDrawable);
        barColor = a.getColor(R.styleable.RubberSeekBar_barColor, barColor);
        valueCount = a.getInteger(R.styleable.RubberSeekBar_valueCount, valueCount);
        minValue = a.getDimensionPixelSize(R.styleable.RubberSeekBar_minValue, minValue);
        maxValue = a.getDimensionPixelSize(R.styleable.RubberSeekBar_maxValue, maxValue);
        // Integer division: 0 to 100 over 5 values gives 25, but over 4 values gives 33, so the
        // last index yields 99.
        valueInterval = (maxValue - minValue) / (valueCount - 1);
        a.recycle();
    }

    private void snapToNearestValue() {
        int nearestIndex = findNearestIndex();
        int nearestDotX = dotPositions[nearestIndex];
        // thumbX and currentIndex are set together, so the drawn thumb and getValue agree after a
        // snap.
        thumbX = nearestDotX;
        currentIndex = nearestIndex;
        if (valueChangeListener != null) {
            int value = minValue + nearestIndex * valueInterval;
            valueChangeListener.onValueChanged(value, nearestIndex, true);
        }
        invalidate();
    }

    public RubberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        initAttributes(attrs);
    }

    public RubberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        initAttributes(attrs);
    }

    public int getCurrentValue() {
        return minValue + currentIndex * valueInterval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBar(canvas);
        drawDots(canvas);
        drawThumb(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer actions match no case and go to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb is checked first, so a dot lying under the thumb starts a drag rather
                // than a tap.
                if (isThumbTouched(event.getX(), event.getY())) {
                    isDraggingThumb = true;
                    if (valueChangeListener != null) {
                        valueChangeListener.onDragStart();
                    }
                    return true;
                } else {
                    int touchedDotIndex = findTouchedDot(event);
                    if (touchedDotIndex != -1) {
                        isTappingDot = true;
                        if (valueChangeListener != null) {
                            valueChangeListener.onDragStart();
                        }
                        thumbX = dotPositions[touchedDotIndex];
                        // Cancelling also fires the old animator's onAnimationEnd; because thumbX
                        // was just set to the new dot, that early snap already lands there.
                        if (moveAnimator != null && moveAnimator.isStarted()) {
                            moveAnimator.cancel();
                        }
                        // Animates from the dot at currentIndex, not from wherever the thumb is
                        // currently drawn.
                        moveAnimator = ValueAnimator.ofFloat(dotPositions[currentIndex], dotPositions[touchedDotIndex]);
                        moveAnimator.setDuration(300);
                        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                thumbX = (int) ((float) animation.getAnimatedValue());
                                if (valueChangeListener != null) {
                                    // Integer maths, not rounded to a step: range 0 to 100, width
                                    // 1000 and thumbX 500 give 50.
                                    int tmpValue = minValue + (maxValue - minValue)  * thumbX / getWidth();
                                    valueChangeListener.onValueChanged(tmpValue, currentIndex, false);
                                }
                                invalidate();
                            }
                        });
                        moveAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Commits the tapped index and reports isStopped true once the
                                // thumb arrives.
                                snapToNearestValue();
                            }
                        });
                        moveAnimator.start();
                        // Consuming the down keeps the gesture coming here, so the later up clears
                        // isTappingDot and fires onDragEnd.
                        return true;
                    } else {
                        Logger.debug(logTag,"on action down: touch not in thumb");
                    }
                }
                // The down falls through to super; if super returns false, this view receives no
                // further events of the gesture.
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDraggingThumb) {
                    // Follows the raw finger x and is not clamped to the bar ends.
                    setThumbX(event.getX());
                    if (null != valueChangeListener) {
                        // With range 0 to 100 and width 1000, a finger at x 250 reports 25.
                        int tmpValue = minValue + (int)((maxValue - minValue) * event.getX() / getWidth());
                        valueChangeListener.onValueChanged(tmpValue, currentIndex, false);
                    }
                    return true;
                } else {
                    Logger.debug(logTag,"on action move : isDragging: false");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDraggingThumb) {
                    // Only a drag snaps here; a dot tap snaps when its animation ends.
                    snapToNearestValue();
                }

                if (isDraggingThumb || isTappingDot) {
                    isDraggingThumb = false;
                    isTappingDot = false;
                    if (valueChangeListener != null) {
                        valueChangeListener.onDragEnd();
                    }
                }
                // Up and cancel are consumed even when no drag or tap was active.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setBarColor(int color) {
        this.barColor = color;
        invalidate();
    }

    public void setBarHeight(int height) {
        this.barHeight = height;
        invalidate();
    }

    public void setDefaultThumbPosition(int defaultIndex) {
        // The thumb moves to the new dot only while thumbX is still 0; otherwise it stays drawn
        // where it was, while getValue reflects the new index at once.
        currentIndex = defaultIndex;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Recomputed from the current minValue and valueCount, so the call order of the setters
        // does not change the result.
        valueInterval = (maxValue - minValue) / (valueCount - 1);
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        valueInterval = (maxValue - minValue) / (valueCount - 1);
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public void setThumbBackgroundColor(int color) {
        this.thumbBackgroundColor = color;
        invalidate();
    }

    public void setThumbRadius(int radius) {
        // Takes effect on the next draw, where it changes the bar inset, the end-dot shift and
        // both touch hit areas.
        this.thumbRadius = radius;
        invalidate();
    }

    /**
     * The dot arrays are not resized here, so count must not exceed 5.
     */
    public void setValueCount(int count) {
        this.valueCount = count;
        valueInterval = (maxValue - minValue) / (valueCount - 1);
        invalidate();
    }

    /**
     * Overrides the derived interval until the next setMinValue, setMaxValue or setValueCount call.
     */
    public void setValueInterval(int interval) {
        this.valueInterval = interval;
        invalidate();
    }
}
