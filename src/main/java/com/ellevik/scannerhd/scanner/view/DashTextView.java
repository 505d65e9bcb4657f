/*
 * Draws a dashed underline beneath the text, as wide as its widest laid-out line. Every
 * constructor reads the attributes before the paint is built, because the dash color comes from
 * them, and is_show_dash can turn the line off.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ellevik.scannerhd.scanner.R;

/**
 * 带虚线的textView
 */
public class DashTextView extends AppCompatTextView {
    private Paint dashPaint;
    private Path dashPath;
    private int dashColorRes;

    private boolean showDash = true;

    private void initPaint() {
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // dashColorRes is a color resource id, colorPrimary unless dash_color sets another.
        dashPaint.setColor(getResources().getColor(dashColorRes));
        dashPaint.setStrokeWidth(3);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are both 5 px long.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        dashPath = new Path();
        // The 3 px bottom padding matches the stroke width. This call also resets the left, top
        // and right padding to 0, replacing any padding set in XML.
        setPadding(0, 0, 0, 3);
    }

    public DashTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        dashColorRes = R.color.colorPrimary;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashTextView);
            if (ta.hasValue(R.styleable.DashTextView_dash_color)) {
                dashColorRes = ta.getResourceId(R.styleable.DashTextView_dash_color, dashColorRes);
            }
            if (ta.hasValue(R.styleable.DashTextView_is_show_dash)) {
                showDash = ta.getBoolean(R.styleable.DashTextView_is_show_dash, true);
            }
            ta.recycle();
        }
        initPaint();
    }

    public DashTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DashTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private float getTextWidth() {
        float maxWidth = 0f;
        for (int i = 0; i < getLineCount(); i++) {
            // Keeps the widest line, so lines of 120 and 80 px give a 120 px underline.
            if (maxWidth < getLayout().getLineWidth(i)) {
                maxWidth = getLayout().getLineWidth(i);
            }
        }
        // When there is no measured text width, the underline spans the whole view.
        if (maxWidth == 0) {
            maxWidth = getWidth();
        }
        return maxWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showDash) {
            return;
        }
        //使用软件绘制以显示虚线
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int height = getHeight();
        dashPath.reset();
        // The path runs along the very bottom edge, so only the upper half of the 3 px stroke
        // centered there falls inside the view.
        dashPath.moveTo(0, height);
        dashPath.lineTo(getTextWidth(), height);
        canvas.drawPath(dashPath, dashPaint);
    }
}
