/*
 * Draws a full-view color overlay with a transparent four-sided hole cut out of it. setPointArray
 * stores the corner points, resets the overlay to no color and rebuilds the hole's outline;
 * setColor then picks the overlay color and requests a redraw. In onDraw the color fill goes down
 * first and the outline is then drawn with a CLEAR transfer mode, which wipes the pixels inside
 * it.
 */
package com.ellevik.scannerhd.scanner.vp.capture.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class CaptureAnimationMask extends View {
    private Paint maskPaint;
    private Paint clearPaint;
    private Path maskPath;
    private Context context;
    private List<Point> pointList = new ArrayList<>();
    // Color.WHITE (-1) means no background color is drawn
    private int color = Color.WHITE;


    public CaptureAnimationMask(Context context) {
        this(context, null);
    }

    private void initPaints() {
        initMaskPaint();
        initClearPaint();
    }

    private void initMaskPaint() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    private void initClearPaint() {
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
    }


    public CaptureAnimationMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureAnimationMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Builds a closed outline through the stored points in list order and back to the first. It
     * returns null, so onDraw cuts no hole, unless exactly four points are stored. For example, an
     * array of five entries with one null keeps four points and yields a path, while three points
     * give null.
     */
    private Path getPath() {
        if (!CollectionUtils.isNotEmpty(pointList)) {
            Logger.warn("getPath mPointList is null>error!");
            return null;
        }

        if (pointList.size() != 4) {
            Logger.warn("getPath mPointList size is " + pointList.size() + " >warn!");
            return null;
        }

        Path path = new Path();
        path.moveTo(pointList.get(0).x, pointList.get(0).y);
        path.lineTo(pointList.get(1).x, pointList.get(1).y);
        path.lineTo(pointList.get(2).x, pointList.get(2).y);
        path.lineTo(pointList.get(3).x, pointList.get(3).y);
        path.lineTo(pointList.get(0).x, pointList.get(0).y);
        return path;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(color != Color.WHITE) {
            canvas.drawColor(color);
        }

        if (maskPath != null) {
            // The CLEAR mode is set only for this one draw and removed right after, so clearPaint
            // is left in its plain state.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(maskPath, clearPaint);
            clearPaint.setXfermode(null);
        }

    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public void setPointArray(Point[] pointArray) {
        pointList.clear();
        if (CollectionUtils.isNotEmpty(pointArray)) {
            for (Point point : pointArray) {
                if (point == null) {
                    continue;
                }
                pointList.add(point);
            }
        }
        // After this reset nothing is filled until setColor is called again. No redraw is
        // requested here, so the new hole shows on the next draw.
        color = Color.WHITE;
        maskPath = getPath();
    }

    public void setVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }
}
