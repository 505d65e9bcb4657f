/*
 * Lets the user draw a signature with a finger and exports it as a cropped bitmap. Touches build a
 * smoothed path that is painted onto an offscreen bitmap the size of the view, which is then shown
 * as this image view's content. Every touched point widens a bounding box.
 * getSignatureWithPaddingBitmap crops the bitmap to that box, grown by half the stroke width, and
 * places the crop on a transparent canvas with a fixed margin.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ellevik.scannerhd.scanner.R;

import app.file.ScreenUtils;

import logging.Logger;

/**
 * 签名view
 */
public class DrawSignatureView extends androidx.appcompat.widget.AppCompatImageView {
    private Paint paint;//画笔
    /**
     * Holds only the stroke in progress; finished strokes live in bitmap.
     */
    Path path;
    private float lastX, lastY;
    /**
     * Created on the first ACTION_DOWN at the view's size at that moment, and reused for every
     * later stroke.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Context context;
    private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX, maxY;//绘制的签名区域，便于生成签名资源使用
    private boolean hasDrawn = false;//是否已开始绘制
    private DrawStateListener drawStateListener;

    public DrawSignatureView(@NonNull Context context) {
        this(context, null);
    }

    private void init() {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The 8 dp width also sets the crop margin in getSignatureBitmap.
        paint.setStrokeWidth(ScreenUtils.dpToPx(context, 8));
        paint.setColor(context.getResources().getColor(R.color.gray_3));
        paint.setStrokeJoin(Paint.Join.ROUND);//设置连接处是圆角
        paint.setStrokeCap(Paint.Cap.ROUND);//设置从一个点划到另外一点按是圆
        paint.setDither(true);
    }

    /**
     * Negative coordinates are clamped to 0. A min bound of Integer.MAX_VALUE counts as unset, so a
     * stroke that starts at x = 0 keeps minX at 0.
     */
    private void updateBounds(float x, float y) {
        //位置越界置为0
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        //初次赋值
        if (minX == Integer.MAX_VALUE) {
            minX = (int) x;
        }
        // The max bounds use 0 as unset, so a first point simply becomes the max, and the
        // comparisons below agree with it.
        if (maxX == 0) {
            maxX = (int) x;
        }
        if (minY == Integer.MAX_VALUE) {
            minY = (int) y;
        }
        if (maxY == 0) {
            maxY = (int) y;
        }
        //比较出 上下左右四个点
        if (minX > x) {
            minX = (int) x;
        }
        if (maxX < x) {
            maxX = (int) x;
        }
        if (minY > y) {
            minY = (int) y;
        }
        if (maxY < y) {
            maxY = (int) y;
        }
        if (minX < 0) {
            minX = 0;
        }
        if (minY < 0) {
            minY = 0;
        }
    }

    public DrawSignatureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawSignatureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Widens the stored bounds in place before cropping, so each call enlarges them again from the
     * previous result.
     */
    private Bitmap getSignatureBitmap() {
        if (bitmap == null) {
            Logger.error("getSignatureBitmap mDrawBitmap is null>error!");
            return null;
        }

        //bitmap后，作扩边操作
        int right = (int) paint.getStrokeWidth() / 2;
        int bottom = (int) paint.getStrokeWidth() / 2;
        // Half the stroke width plus 1 px is added on every side so round stroke ends are not cut.
        // With an 8 dp stroke of 16 px, minX 40 becomes 31 and maxX 200 becomes 209.
        minX = minX - right - 1;
        minY = minY - bottom - 1;
        maxX = maxX + right + 1;
        maxY = maxY + bottom + 1;
        if (minX < 0) {
            minX = 0;
        }

        if (minY < 0) {
            minY = 0;
        }

        int mImageWidth = bitmap.getWidth();
        int mImageHeight = bitmap.getHeight();
        int mSignatureWidth = maxX - minX;
        int mSignatureHeight = maxY - minY;
        // The width and height are trimmed to stay inside the bitmap, because Bitmap.createBitmap
        // throws if the rectangle extends past it.
        if (minX + mSignatureWidth > mImageWidth) {
            Logger.debug("getSignatureBitmap:signatureWidth is over!");
            mSignatureWidth = mImageWidth - minX;
        }
        if (minY + mSignatureHeight > mImageHeight) {
            Logger.debug("getSignatureBitmap:signatureHeight is over!");
            mSignatureHeight = mImageHeight - minY;
        }
        return Bitmap.createBitmap(bitmap, minX, minY, mSignatureWidth, mSignatureHeight, null, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * 生成带画布空白边的签名bitmap
     */
    public Bitmap getSignatureWithPaddingBitmap() {
        // 获取签名
        Bitmap signatureBitmap = getSignatureBitmap();
        if (signatureBitmap == null) {
            Logger.error("getSignatureWithPaddingBitmap signatureBitmap is null>error!");
            return null;
        }
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // Adds a 10 px transparent margin on each side, so a 100 x 40 crop becomes 120 x 60.
        int padding = 10;
        Bitmap mSignatureBitmap = Bitmap.createBitmap(signatureBitmap.getWidth() + 2 * padding,
                signatureBitmap.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        // 以透明背景来生成签字图片
        Canvas canvas = new Canvas(mSignatureBitmap);
        float x = padding;
        float y = padding;
        canvas.drawBitmap(signatureBitmap, x, y, mPaint);
        return mSignatureBitmap;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //首次触摸时通知监听
        if (!hasDrawn) {
            // hasDrawn is never reset in this class, so onDrawStarted fires once for the lifetime
            // of the view, on whatever action comes first.
            hasDrawn = true;
            if (drawStateListener != null) {
                drawStateListener.onDrawStarted();
            }
        }

        switch (event.getAction()) {
            // Each stroke starts from an empty path. Resetting is enough because earlier strokes
            // are already painted onto bitmap.
            case MotionEvent.ACTION_DOWN:
                // 创建新的path
                if (path == null) {
                    path = new Path();
                } else {
                    // 重置Path，为准备新的涂鸦做准备
                    path.reset();
                }
                //创建bitmap当做画板
                if (bitmap == null) {
                    //  bitmap大小和当前view一致
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    // 创建画布
                    canvas = new Canvas(bitmap);
                }

                // 移动画笔,准备画画
                lastX = event.getX();
                lastY = event.getY();
                path.moveTo(lastX, lastY);

                updateBounds(lastX, lastY);

                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();
                // The bounds use the raw touch points. The quadratic curve stays inside the hull
                // of those points, so it never leaves the box.
                updateBounds(newX, newY);
                //画曲线,平滑过渡
                path.quadTo(lastX, lastY, (newX + lastX) / 2, (newY + lastY) / 2);

                //绘制到bitmap画布上
                canvas.drawPath(path, paint);
                // The new point becomes the next curve's control point. The curve just drawn ended
                // at the midpoint, so a move from (10, 10) to (20, 30) ends it at (15, 20), which
                // rounds the corners between samples.
                lastX = newX;
                lastY = newY;
                //重新绘制结果
                setImageBitmap(bitmap);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Returning true for every event keeps the rest of the gesture, its MOVE and UP events,
        // coming to this view.
        return true;
    }

    public void setOnDrawStateListener(DrawStateListener listener) {
        this.drawStateListener = listener;
    }

    /**
     * 签名绘制监听类
     */
    public interface DrawStateListener {
        /**
         * 绘制开始时触发监听
         */
        public void onDrawStarted();
    }
}
