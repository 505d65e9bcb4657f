/*
 * Draws a circular lens. show stores a bitmap and radius and makes the view visible, and clear
 * hides it. onDraw clips the canvas to a circle of that radius, draws the bitmap centred in it,
 * then strokes a 5dp grey ring. The circle's centre sits one radius plus the 5dp border width in
 * from the left, and below the top padding.
 */
package com.ixvimex.localsmartcropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class MagnifierView2 extends View {
    /**
     * Pixels per dp, read once at construction. dp() multiplies by it.
     */
    private float density = getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    private Paint fillPaint;
    private Paint borderPaint;

    private float radius;
    private float centerX;
    private float centerY;
    private float borderWidth;
    private Paint bitmapPaint;

    public MagnifierView2(Context context) {
        this(context, null);
    }

    public MagnifierView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnifierView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBorderPaint();
        initFillPaint();
        initBitmapPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw so the centre follows the latest radius passed to show.
        borderWidth = dp(5f);
        centerX = radius + borderWidth;
        centerY = centerX + getPaddingTop();

        drawClippedBitmap(canvas);
        drawBorder(canvas);
        drawFill(canvas);
    }

    private float dp(float dp) {
        return density * dp;
    }

    private void initBorderPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xff999999);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth((int) dp(5f));
    }

    private void initFillPaint() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x00ff0000);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    private void initBitmapPaint() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

    }

    private void useSoftwareLayer() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void show(int radius, Bitmap bitmap) {
        // A missing or recycled bitmap hides the view instead of being stored.
        if (bitmap == null || bitmap.isRecycled()) {
            setVisibility(GONE);
            return;
        }
        this.radius = radius;
        this.bitmap = bitmap;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void clear() {
        bitmap = null;
        setVisibility(GONE);
    }

    private void drawClippedBitmap(Canvas canvas) {
        // Hides the view if the stored bitmap was recycled after show accepted it.
        if (bitmap == null || bitmap.isRecycled()) {
            setVisibility(GONE);
            return;
        }
        Path path = new Path();
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= 26) {
            path.approximate(0.1f);
        }
        // If the canvas rejects clipPath, the view switches to a software layer and clips again.
        try {
            canvas.clipPath(path);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            useSoftwareLayer();
            canvas.clipPath(path);
        }

        // The bitmap is drawn at its own size, centred on the circle. With radius 100 and the
        // 200-pixel square from the crop view, it exactly covers the circle's bounding box.
        RectF rectF = new RectF(
                centerX - bitmap.getWidth() / 2,
                centerY - bitmap.getHeight() / 2,
                centerX + bitmap.getWidth() / 2,
                centerY + bitmap.getHeight() / 2);

        canvas.drawBitmap(bitmap, null, rectF, bitmapPaint);
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
    }

    private void drawFill(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(centerX, centerY, radius - borderWidth / 2f, fillPaint);
    }

}
