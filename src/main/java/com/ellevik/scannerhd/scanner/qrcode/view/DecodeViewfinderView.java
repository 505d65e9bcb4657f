/*
 * Draws a scanner overlay around a centered frame whose size comes from the view size, the width
 * and height weights, and framePadding. calculateFrame recomputes that frame when the size changes
 * or a setter affecting it is called, hands a copy to the listener and redraws. onDraw shades the
 * area outside the frame, draws an optional grid and the four corner marks, then, while scanning,
 * moves a line or bitmap across the frame by one step per drawn frame. It then schedules the next
 * redraw for the frame area alone.
 */
package com.ellevik.scannerhd.scanner.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 说明：二维码扫描取景框。框外画遮罩，框上画四角和网格，扫描时一条扫描线（或扫描图）在框内往复移动。
 * 框的宽高是 View 宽高乘以 rectWeight，居中放置；算出框后通过 CalculateViewFinderRectListener 告知。
 */
public class DecodeViewfinderView extends View {

    public interface CalculateViewFinderRectListener {
        void onRectCalculated(RectF rectF);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CalculateViewFinderRectListener rectListener;
    /**
     * Empty until the view has a size, and onDraw draws nothing while it is empty.
     */
    private final RectF frame = new RectF();
    private boolean scanning;
    private int framePadding;
    private int gridColor = Color.TRANSPARENT;
    private int maskColor = 0x60000000;
    private int rectColor = Color.WHITE;
    private int scanColor = Color.GREEN;
    private float rectWeightWidth = 0.7f;
    private float rectWeightHeight = 0.7f;
    private Bitmap scanBitmap;
    private boolean vertical = true;
    private int screenRate = 40;
    /**
     * Distance of the scan line from the frame's top or left edge; it is kept across setScan
     * calls, so a restart resumes where the line stopped.
     */
    private float scanOffset;

    public DecodeViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCalculateViewFinderRectListener(CalculateViewFinderRectListener listener) {
        this.rectListener = listener;
    }

    public void setScan(boolean scan) {
        scanning = scan;
        invalidate();
    }

    public void setFramePadding(int padding) {
        framePadding = padding;
        calculateFrame();
    }

    public void setGridColor(int color) {
        gridColor = color;
        invalidate();
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    public void setRectColor(int color) {
        rectColor = color;
        invalidate();
    }

    public void setRectWeight(float weightWidth, float weightHeight) {
        rectWeightWidth = weightWidth;
        rectWeightHeight = weightHeight;
        calculateFrame();
    }

    public void setScanBitmap(Bitmap bitmap) {
        scanBitmap = bitmap;
        invalidate();
    }

    public void setScanColor(int color) {
        scanColor = color;
        invalidate();
    }

    public void setVertical(boolean isVertical) {
        vertical = isVertical;
        invalidate();
    }

    public void setScreenRate(int rate) {
        screenRate = rate;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateFrame();
    }

    private void calculateFrame() {
        // Before layout the size is 0; the frame is then computed in onSizeChanged, so setters
        // called early still take effect.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000 by 800 view with both weights 0.7 and padding 20 gives a 660 by 520
        // frame at left 170, top 140.
        float width = getWidth() * rectWeightWidth - 2 * framePadding;
        float height = getHeight() * rectWeightHeight - 2 * framePadding;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        frame.set(left, top, left + width, top + height);
        if (rectListener != null) {
            // The listener gets a copy, so changing that copy does not move this view's frame.
            rectListener.onRectCalculated(new RectF(frame));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four bands cover the area above, below, left and right of the frame, leaving the frame
        // itself unshaded.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (gridColor != Color.TRANSPARENT) {
            paint.setColor(gridColor);
            // Drawn only for a non-transparent grid color; one step, a tenth of the frame width,
            // is used in both directions, so cells are square and the row count depends on the
            // frame height.
            float step = frame.width() / 10;
            for (float x = frame.left + step; x < frame.right; x += step) {
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
            }
            for (float y = frame.top + step; y < frame.bottom; y += step) {
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        paint.setColor(rectColor);
        paint.setStrokeWidth(6);
        // Caps the corner marks at half the shorter side so marks on the same edge never cross: a
        // frame 60 wide cuts 40 down to 30.
        float rate = Math.min(screenRate, Math.min(frame.width(), frame.height()) / 2);
        canvas.drawLine(frame.left, frame.top, frame.left + rate, frame.top, paint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + rate, paint);
        canvas.drawLine(frame.right, frame.top, frame.right - rate, frame.top, paint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + rate, paint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + rate, frame.bottom, paint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - rate, paint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - rate, frame.bottom, paint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - rate, paint);

        if (!scanning) {
            return;
        }
        float range = vertical ? frame.height() : frame.width();
        // Moves forward one sixtieth of the range per drawn frame and wraps back to the start at
        // the far edge.
        scanOffset = (scanOffset + range / 60) % range;
        if (scanBitmap != null) {
            // The bitmap's trailing edge sits at the scan position, so the image trails behind the
            // moving edge; the clip below keeps it inside the frame.
            RectF dst = vertical
                    ? new RectF(frame.left, frame.top + scanOffset - scanBitmap.getHeight(), frame.right, frame.top + scanOffset)
                    : new RectF(frame.left + scanOffset - scanBitmap.getWidth(), frame.top, frame.left + scanOffset, frame.bottom);
            canvas.save();
            canvas.clipRect(frame);
            canvas.drawBitmap(scanBitmap, null, dst, null);
            canvas.restore();
        } else {
            paint.setColor(scanColor);
            paint.setStrokeWidth(3);
            if (vertical) {
                canvas.drawLine(frame.left, frame.top + scanOffset, frame.right, frame.top + scanOffset, paint);
            } else {
                canvas.drawLine(frame.left + scanOffset, frame.top, frame.left + scanOffset, frame.bottom, paint);
            }
        }
        // Keeps the animation going by redrawing only the frame after about 16 ms; once scanning
        // stops, onDraw returns before this line and the animation ends.
        postInvalidateDelayed(16, (int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
    }
}
