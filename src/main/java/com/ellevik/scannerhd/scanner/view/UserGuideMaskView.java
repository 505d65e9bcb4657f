/*
 * Paints a translucent mask over the whole view and cuts a rounded, padded hole around a target
 * view. setTargetView turns the target's on-screen bounds, grown by the padding, into the
 * rectangle that onDraw clears. The getters expose those same bounds to callers.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 功能：引导页蒙版
 */
public class UserGuideMaskView extends View {
    //间隙
    private int padding = 20;
    private Paint paint;
    private int maskColor;
    private RectF targetRect;
    private View targetView;
    //View在屏幕中的上下左右坐标
    private int targetLeft, targetTop, targetRight, targetBottom;
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private float cornerRadius = 30f;

    public UserGuideMaskView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        maskColor = Color.parseColor("#9919191F");
        targetRect = new RectF();
    }

    public boolean hasTargetView() {
        return targetView!=null;
    }

    public UserGuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UserGuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public int getTargetBottom() {
        return targetBottom;
    }

    public int getTargetLeft() {
        return targetLeft;
    }

    public int getTargetRight() {
        return targetRight;
    }

    public int getTargetTop() {
        return targetTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        paint.setColor(maskColor);
        paint.setXfermode(null);
        // Drawing into an offscreen layer confines the CLEAR mode to the mask. The hole becomes
        // transparent in the layer and, once the layer is restored, shows the content beneath this
        // view instead of erasing it.
        int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setXfermode(clearXfermode);
        // Before any target is set the rectangle is empty, so the whole view stays masked.
        canvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    /**
     * Bounds are taken in screen coordinates while onDraw uses view coordinates, so the hole lines
     * up only when this view starts at the screen origin. For example, a 200 by 80 target at (100,
     * 300) gives the rectangle (80, 280, 320, 400). A null target returns early and keeps the
     * previous hole.
     */
    public void setTargetView(View target) {
        this.targetView = target;
        if (targetView == null) {
            return;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int left = location[0] - padding;
        int top = location[1] - padding;
        int right = location[0] + targetView.getWidth() + padding;
        int bottom = location[1] + targetView.getHeight() + padding;
        targetLeft = left;
        targetTop = top;
        targetRight = right;
        targetBottom = bottom;
        //防止每次创建TargetRect
        targetRect.set(targetLeft, targetTop, targetRight, targetBottom);
        invalidate();
    }
}
