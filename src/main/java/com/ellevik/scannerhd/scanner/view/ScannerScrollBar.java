/*
 * Draws a horizontal scroll indicator: a 20 px tall rounded track across the full width, with a
 * coloured segment on top. setDimensions fixes the segment's length as the start/range share of
 * the width. setCurrentValue slides the segment from the left edge towards the right edge. Colours
 * and the corner radius come from XML attributes or built-in defaults, and every setter requests a
 * redraw.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

public class ScannerScrollBar extends View {

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius = 0f;
    private RectF backgroundRect = new RectF();
    private RectF progressRect = new RectF();
    /**
     * Stays 0 until setDimensions runs; onDraw divides by it, so the geometry is only meaningful
     * after that call.
     */
    private float range = 0;
    private float startValue = 0;
    private float currentValue = 0f;

    public ScannerScrollBar(Context context) {
        super(context);
        initAttributes(null);
    }

    private void initAttributes(AttributeSet attrs) {
        // attrs is null only through the one-argument constructor.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScannerScrollBar);
            try {
                int backgroundColor = typedArray.getColor(R.styleable.ScannerScrollBar_bar_background, Color.LTGRAY);
                int barColor = typedArray.getColor(R.styleable.ScannerScrollBar_bar_color, Color.BLUE);
                // getDimension returns pixels as a float, already scaled for the display.
                cornerRadius = typedArray.getDimension(R.styleable.ScannerScrollBar_corner_radius, 0f);

                backgroundPaint.setColor(backgroundColor);
                barPaint.setColor(barColor);
            } finally {
                typedArray.recycle();
            }
        } else {
            // 默认设置
            backgroundPaint.setColor(Color.LTGRAY); // 默认背景颜色为亮灰色
            barPaint.setColor(Color.BLUE); // 默认进度条颜色为蓝色
            cornerRadius = 0f; // 默认圆角半径为0，表示直角
        }

    }
    public ScannerScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }



    public ScannerScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        backgroundRect.set(0, getHeight() / 2f - 10, getWidth(), getHeight() / 2f + 10);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);

        // Segment length: range 1000, start 250 and width 400 give a 100 px segment.
        float startX = startValue / range * getWidth();
        // Left edge: value 375 out of 1000 - 250 = 750 is 0.5 of the free 300 px, so x is 150 and
        // the segment spans 150 to 250; value 750 ends it at 400.
        float endX = currentValue / (range - startValue) * (getWidth() - startX);
        // 绘制进度条
        progressRect.set(endX, getHeight() / 2f - 10, endX + startX, getHeight() / 2f + 10);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, barPaint);
    }

    public void setBarBackgroundColor(int alphaColor) {
        backgroundPaint.setColor(alphaColor);
        invalidate();
    }

    public void setBarColor(int alphaColor) {
        barPaint.setColor(alphaColor);
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    /**
     * Both values must be in the same units as the value passed to setCurrentValue.
     */
    public void setDimensions(float range, float start) {
        this.range = range;
        this.startValue = start;
        invalidate();
    }

    /**
     * value is the scrolled amount, 0 to range - start, in the same units.
     */
    public void setCurrentValue(float value) {
        this.currentValue = value;
        invalidate();
    }
}
