/*
 * Draws a progress overlay: a rounded rectangle in backgroundColor with a circular hole, and a
 * filled disc inside the hole separated from the rectangle by a transparent ring. A pie wedge is
 * cleared out of that disc and grows clockwise from the top as progress rises toward maxProgress.
 * All drawing happens in an offscreen layer, so the CLEAR paints cut transparency into this
 * overlay and let whatever lies beneath the view show through.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

public class MaskProgressView extends View {
    private Paint clearPaint;
    private int backgroundColor;
    private float gap;
    private float corner;
    private float radius;
    private Paint ringPaint;
    /**
     * The progress value that maps to a full circle; for example, 5500 of the default 11000 sweeps
     * 180 degrees.
     */
    private float maxProgress = 11000;
    private Paint arcPaint;
    private float progress = 0;

    public MaskProgressView(Context context) {
        super(context);
        init(null);
    }

    public MaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Without attributes, backgroundColor, radius, gap and corner keep their zero field values.
     */
    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaskProgressView);
            backgroundColor = a.getColor(R.styleable.MaskProgressView_backgroundColor, 0xff888888);
            //中心 圆半径r
            radius = a.getDimension(R.styleable.MaskProgressView_mRadius, 100f);
            // 间隙
            gap = a.getDimension(R.styleable.MaskProgressView_mGap, 10f);
            corner = a.getDimension(R.styleable.MaskProgressView_mCorner, 0f);
            a.recycle();
        }

        clearPaint = new Paint();
        clearPaint.setColor(0xffff0000);
        clearPaint.setAntiAlias(true);
        // CLEAR erases whatever it covers to transparent, so the colour set above has no visible
        // effect.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        ringPaint = new Paint();
        ringPaint.setColor(backgroundColor);
        ringPaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setColor(Color.TRANSPARENT);
        arcPaint.setAntiAlias(true);
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        // The layer is bounded to the view, so the CLEAR modes erase only this view's own drawing
        // before the layer is composited.
        int layoutCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null);

        //绘制一个矩形全覆盖
        canvas.drawRoundRect(0, 0, viewWidth, viewHeight, corner, corner, ringPaint);

        // Punches the circular hole through the rectangle.
        canvas.drawCircle(centerX, centerY, radius, clearPaint);

        float ringR = radius - gap;
        //在圆孔内留出间隙后画实心圆
        canvas.drawCircle(centerX, centerY, ringR - 1, ringPaint);

        float arcX = centerX - ringR;
        float arcY = centerY - ringR;
        float arcXL = centerX + ringR;
        float arcYB = centerY + ringR;

        // A start angle of -90 is the top of the circle, and a positive sweep runs clockwise.
        float sweepAngle = (float) (progress / maxProgress * 360f);

        //按进度清除扇形区域
        canvas.drawArc(arcX, arcY, arcXL, arcYB, -90, sweepAngle, true, arcPaint);


        canvas.restoreToCount(layoutCount);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Redraws at once so each update shows immediately.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
