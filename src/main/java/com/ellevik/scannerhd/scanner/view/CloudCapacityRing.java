/*
 * Draws a capacity ring in four layers: a border drawable filling the view, a base drawable inset
 * by borderWidth, and a centre drawable inset by borderWidth + progressWidth. On top goes a
 * gradient arc in the band between base and centre, starting at 12 o'clock and sweeping clockwise
 * by progress/max of a turn. Drawables, colours and widths come from XML attributes; setStatus can
 * replace the drawables and colours. setMax and setProgress request a redraw.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;

public class CloudCapacityRing extends View {

    private RectF arcRect = new RectF();

    private Paint progressPaint;

    /**
     * With these defaults the arc covers 30% of a turn until callers set their own values.
     */
    private int max = 10000;
    private int progress = 3000;

    private Drawable borderDrawable;
    private Drawable baseDrawable;
    private Drawable centerDrawable;
    private int progressStartColor;
    private int progressEndColor;
    private int progressWidth;
    private int borderWidth;

    public CloudCapacityRing(Context context) {
        super(context);
        init(null);
    }

    public CloudCapacityRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CloudCapacityRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    private void init(AttributeSet attrs) {
        // Without attributes the drawables stay null and both widths stay 0.
        if (attrs != null) {
            readAttributes(attrs);
        }
        initLayout();
        // Runs after readAttributes because the stroke width is copied into the paint here;
        // progressWidth is never read again afterwards.
        initPaint();
    }

    private void initPaint() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initLayout() {

    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CloudCapacityRing);
        borderDrawable = ta.getDrawable(R.styleable.CloudCapacityRing_borderDrawable);
        baseDrawable = ta.getDrawable(R.styleable.CloudCapacityRing_baseDrawable);
        centerDrawable = ta.getDrawable(R.styleable.CloudCapacityRing_centerDrawable);
        progressStartColor = ta.getColor(R.styleable.CloudCapacityRing_progressStartColor, 0xFF0000FF);
        progressEndColor = ta.getColor(R.styleable.CloudCapacityRing_progressEndColor, 0xFF000000);
        progressWidth = ta.getDimensionPixelSize(R.styleable.CloudCapacityRing_progressWidth, 10);
        borderWidth = ta.getDimensionPixelSize(R.styleable.CloudCapacityRing_borderWidth, 10);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, getWidth(), getHeight());
            borderDrawable.draw(canvas);
        }

        if (baseDrawable != null) {
            baseDrawable.setBounds(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
            baseDrawable.draw(canvas);
        }

        if (centerDrawable != null) {
            centerDrawable.setBounds(progressWidth + borderWidth, progressWidth + borderWidth,
                    getWidth() - progressWidth - borderWidth, getHeight() - progressWidth - borderWidth);
            centerDrawable.draw(canvas);
        }

        // Centres the stroke in the band between base and centre. With borderWidth 10 and
        // progressWidth 10, offset is 15, and the stroke covers 10 to 20 pixels from the edge,
        // where the centre drawable begins.
        float offset = borderWidth + (progressWidth >> 1);
        arcRect.set(offset, offset, width - offset, height - offset);

        float sweepAngle = 0;

        // A max of 0 leaves the sweep at 0 instead of dividing by zero; progress 3000 of 10000
        // gives 108 degrees.
        if (max != 0) {
            sweepAngle = (progress * 360.0f) / max;
        }

        // arcRect.width() is the arc's diameter, so this is its circumference, about 628.3 for a
        // width of 200.
        float lenArc = (float) (2 * arcRect.width() * Math.PI / 2);
        // This sweep leaves a gap one stroke width long; the round caps each reach half a stroke
        // past the arc's ends. With progressWidth 10 and a circumference of 628.3 it is about
        // 354.3 degrees.
        float degree = 360 - progressWidth / lenArc * 360;
        // Only sweeps strictly between that limit and 360 are cut back; exactly 360 draws a closed
        // circle.
        if (sweepAngle > degree && sweepAngle < 360) {
            sweepAngle = degree;
        }

        int[] colors = new int[]{progressStartColor, progressEndColor};
        // Rebuilt on each draw so the gradient spans the current size, from the start colour at
        // top-left to the end colour at bottom-right, clamped beyond those corners.
        LinearGradient shader = new LinearGradient(0, 0, getWidth(), getHeight(),
                colors, null, Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);

        canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Status 0, 1 or 2 swaps the three drawables and both gradient colours; other values change
     * nothing. Widths keep their XML values, and no redraw is requested here.
     */
    public void setStatus(int status) {
        switch (status) {
            case 0:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_border_enough, null);
                baseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_base_enough, null);
                centerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_center_enough, null);
                progressStartColor = getResources().getColor(R.color.color_342EF3);
                progressEndColor = getResources().getColor(R.color.color_41F0E8);
                break;
            case 1:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_border_enough, null);
                baseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_base_enough, null);
                centerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_center_full, null);
                progressStartColor = getResources().getColor(R.color.color_FFBF4C);
                progressEndColor = getResources().getColor(R.color.color_FF6200);
                break;
            case 2:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_border_full, null);
                baseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_base_full, null);
                centerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_ring_center_full, null);
                progressStartColor = getResources().getColor(R.color.color_FF3C08);
                progressEndColor = getResources().getColor(R.color.color_FFA153);
                break;
        }
    }

}
