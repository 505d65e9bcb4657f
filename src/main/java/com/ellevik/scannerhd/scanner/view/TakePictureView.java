/*
 * Draws a round shutter-style button: a filled centre disc, a gradient ring shown only while
 * progress is 0, and a white rounded arc sweeping progress of a full turn from the top. onMeasure
 * derives the centre, disc radius and ring rectangle, then rebuilds the gradient shader around
 * that centre; onDraw uses ringRect, so it depends on a prior measure. One enabled flag chooses
 * the disc colour, forces progress back to 0 and decides whether taps reach the registered click
 * listener.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class TakePictureView extends View {
    private int strokeWidth = 8;
    private int ringPadding = 14;
    private Paint centerPaint;
    private RectF ringRect;
    private Paint additionalPaint;
    private Paint gradientPaint;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private Context context;
    private int radius;
    private boolean isViewEnable = true;

    private OnClickListener clickListener;
    /**
     * Holds a colour resource id, not a colour value; both fields hold the same id here, and
     * updateColor resolves whichever applies through getResources().getColor.
     */
    private int defaultColor = R.color.white;
    private int disabledColor = defaultColor;
    /**
     * A fraction of a full turn: 0.25 sweeps 90 degrees.
     */
    private float progress;

    public TakePictureView(Context context) {
        this(context, null);
    }

    public TakePictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // centerX and centerY are still 0 here; onMeasure rebuilds the gradient once they are known.
        initPaints();
    }


    private void updateColor() {
        if (isViewEnable) {
            centerPaint.setColor(context.getResources().getColor(defaultColor));
        } else {
            centerPaint.setColor(context.getResources().getColor(disabledColor));
        }
    }

    private void drawCenter(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
    }

    private void drawProgress(Canvas canvas) {
        // -90 starts at twelve o'clock, and the positive sweep runs clockwise.
        canvas.drawArc(ringRect, -90, 360 * progress, false, additionalPaint);
    }

    private void drawRing(Canvas canvas) {
        canvas.drawArc(ringRect, 0, 360, false, gradientPaint);
    }

    private void initPaints() {
        initCenterPaint();
        initGradientPaint();
        initProgressPaint();
    }

    private void initCenterPaint() {
        centerPaint = new Paint();
        centerPaint.setColor(context.getResources().getColor(defaultColor));
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);
    }

    private void initProgressPaint() {
        additionalPaint = new Paint();
        additionalPaint.setColor(context.getResources().getColor(R.color.white));
        additionalPaint.setStyle(Paint.Style.STROKE);
        additionalPaint.setAntiAlias(true);
        additionalPaint.setStrokeWidth(strokeWidth);
        additionalPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initGradientPaint() {
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.STROKE);
        int color1 = context.getResources().getColor(R.color.scanner_take_picture_ring_start);
        int color2 = context.getResources().getColor(R.color.scanner_take_picture_ring_end);
        int color3 = context.getResources().getColor(R.color.scanner_take_picture_ring_start);
        // Start and end share one colour resource, so the gradient returns to its first colour at
        // the full turn with no visible seam; the end colour sits halfway round.
        float[] positions = {0f, 0.5f, 1f};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, new int[]{color1, color2, color3}, positions);
        Matrix matrix = new Matrix();
        // SweepGradient starts at three o'clock, so rotating it 180 degrees about the centre moves
        // the start colour to nine o'clock.
        matrix.setRotate(180.0f, centerX, centerY);
        sweepGradient.setLocalMatrix(matrix);
        gradientPaint.setShader(sweepGradient);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateColor();
        drawCenter(canvas);
        // Once progress is non-zero the gradient ring is hidden, leaving only the white progress
        // arc.
        if (progress == 0) {
            drawRing(canvas);
        }
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are used directly; the height only sets centerY, and every radius comes from
        // the width.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Width 200 gives radius 100 - 8 - 28 = 64; the ring centreline sits at 64 + 4 + 14 = 82,
        // so the 8 px stroke spans 78 to 86, leaving a 14 px gap outside the disc.
        radius = viewWidth / 2 - strokeWidth - ringPadding * 2;
        ringRect = new RectF(
                centerX - radius - strokeWidth / 2 - ringPadding,
                centerY - radius - strokeWidth / 2 - ringPadding,
                centerX + radius + strokeWidth / 2 + ringPadding,
                centerY + radius + strokeWidth / 2 + ringPadding
        );
        // Rebuilt because the constructor built the shader around a centre of (0, 0).
        initGradientPaint();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // A disabled button always keeps progress 0, so its gradient ring stays visible.
        if (!isViewEnable) {
            this.progress = 0;
        }
        Logger.debug("setProgress progress=" + progress);
        // postInvalidate lets this setter be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    public void setTakePictureViewClickListener(OnClickListener listener) {
        this.clickListener = listener;
        // The enabled flag is checked at tap time, so toggling setViewEnable later still takes
        // effect; this replaces any listener set earlier through setOnClickListener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && isViewEnable) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setViewEnable(boolean viewEnable) {
        this.isViewEnable = viewEnable;
        // Switching either way clears progress, so the gradient ring shows again.
        this.progress = 0f;
        this.postInvalidate();
    }
}
