/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, in the app's own variant over
 * RoundCornerImageView), which the registry does not serve: the image view in which a picture is shown
 * whole, turned by a base rotation, zoomed by a pinch when zoomable, with a callback that draws over it.
 * Only the members that callers use are here.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import zoom.ScaleChangeListener;

public class PhotoView extends RoundCornerImageView {

    /** Draws over the picture after it is drawn. */
    public interface OnDrawCallback {
        void drawOver(Canvas canvas);
    }

    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int baseRotation;
    private float scale = 1f;
    private boolean zoomable = true;
    private ScaleChangeListener scaleChangeListener;
    private OnDrawCallback onDrawCallback;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                updateMatrix();
                if (scaleChangeListener != null) {
                    scaleChangeListener.onScaleChange(scale);
                }
                return true;
            }
        });
    }

    /** The picture is always fitted to the view; other scale types are not offered. */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    public void setBaseRotation(int degrees) {
        baseRotation = degrees;
        updateMatrix();
    }

    public int getBaseRotation() {
        return baseRotation;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            scale = 1f;
            updateMatrix();
        }
    }

    public void setOnScaleChangeListener(ScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnDrawCallback(OnDrawCallback callback) {
        onDrawCallback = callback;
        invalidate();
    }

    /** Where the picture lies in the view, after fitting, rotation and zoom; null without a picture. */
    public RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable && getDrawable() != null) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawCallback != null) {
            onDrawCallback.drawOver(canvas);
        }
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        boolean sideways = baseRotation % 180 != 0;
        float fitW = sideways ? dh : dw;
        float fitH = sideways ? dw : dh;
        float fit = Math.min(getWidth() / fitW, getHeight() / fitH) * scale;
        drawMatrix.reset();
        drawMatrix.postTranslate(-dw / 2f, -dh / 2f);
        drawMatrix.postRotate(baseRotation);
        drawMatrix.postScale(fit, fit);
        drawMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(drawMatrix);
    }
}
