/*
 * Draws a filled, outlined quadrilateral from four points and animates it from the previous
 * quadrilateral to each new one. setPoints keeps the last target as the start, and on every frame
 * the 300 ms animator rebuilds pathPoints by linear interpolation. onDraw then turns pathPoints
 * into a closed path. Drawing happens only while enabled and while the target holds exactly four
 * points.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import app.file.CollectionUtils;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class DrawBorderView extends View {
    private Paint fillPaint;
    private Paint borderPaint;
    private Point[] startPoints, endPoints;
    /**
     * These are the points actually drawn: either the current interpolated frame or a direct copy
     * of the last points given.
     */
    private List<Point> pathPoints = new ArrayList<Point>();
    private Context context;
    private boolean drawEnable = false;
    private ValueAnimator animator;


    public DrawBorderView(Context context) {
        this(context, null);
    }

    public DrawBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        initBorderPaint();
        initFillPaint();
    }

    private void initBorderPaint() {
        // 初始化Paint
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(context.getResources().getColor(R.color.auto_border_color));
    }

    private void initFillPaint() {
        // 初始化Paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.auto_fill_color));
    }

    private Path getPath() {
        // Returns null unless exactly four non-null points are present.
        if (!CollectionUtils.isNotEmpty(pathPoints)) {
            Logger.warn("getPath mPathPointList is null>error!");
            return null;
        }
        if (pathPoints.size() != 4) {
            Logger.warn("getPath mPathPointList size is " + pathPoints.size() + " >warn!");
            return null;
        }
        if (pathPoints.contains(null)) {
            return null;
        }
        Path mPath = new Path();
        mPath.moveTo(pathPoints.get(0).x, pathPoints.get(0).y);
        mPath.lineTo(pathPoints.get(1).x, pathPoints.get(1).y);
        mPath.lineTo(pathPoints.get(2).x, pathPoints.get(2).y);
        mPath.lineTo(pathPoints.get(3).x, pathPoints.get(3).y);
        // Returning to the first point closes the outline explicitly.
        mPath.lineTo(pathPoints.get(0).x, pathPoints.get(0).y);
        return mPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both conditions must hold, enabled and a target of exactly four points, whatever
        // pathPoints currently holds.
        if (endPoints == null || endPoints.length != 4 || !drawEnable) {
            return;
        }
        //1、构造路径
        Path mPath = getPath();
        if (mPath == null) {
            Logger.warn("onDraw path is null>error!");
            return;
        }
        //2.绘制填充色
        canvas.drawPath(mPath, fillPaint);
        //3.绘制边框
        canvas.drawPath(mPath, borderPaint);
    }

    private void startAnimation() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame replaces all four points. A null start or end point yields a null
                // entry, which getPath refuses, so that frame draws nothing.
                List<Point> mNewPointList = new ArrayList<Point>();
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 4; i++) {
                    Point newPoint = interpolatePoint(startPoints[i], endPoints[i], fraction);
                    mNewPointList.add(newPoint);
                }
                pathPoints.clear();
                pathPoints.addAll(mNewPointList);
                postInvalidate();
            }
        });
        animator.start();
    }

    private Point interpolatePoint(Point startPoint, Point endPoint, float fraction) {
        if (startPoint == null || endPoint == null) {
            Logger.error("getTransforPoint startPoint is null or endPoint is null>error!");
            return null;
        }
        Point newPoint = new Point();
        // This is linear interpolation, truncated toward zero by the int cast. From (0, 0) to
        // (100, 51) at fraction 0.5, it gives (50, 25).
        newPoint.x = (int) (startPoint.x + fraction * (endPoint.x - startPoint.x));
        newPoint.y = (int) (startPoint.y + fraction * (endPoint.y - startPoint.y));
        return newPoint;
    }

    /**
     * The previous targets become the start and the new points become the target. If either is
     * null or has fewer than four points, the points are copied straight in without animation.
     */
    public synchronized void setPoints(Point[] points) {
        // A running slide is cancelled first so that its later frames cannot overwrite the new
        // points.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // The previous target becomes the start, not the frame currently drawn, so an interrupted
        // animation restarts from where it was heading.
        startPoints = endPoints;
        endPoints = points;
        if (startPoints == null || endPoints == null || startPoints.length < 4
                || endPoints.length < 4) {
            pathPoints.clear();
            // A direct copy keeps any number of points, but getPath draws only when exactly four
            // are present.
            if(endPoints != null && endPoints.length > 0) {
                for (Point point : points) {
                    pathPoints.add(point);
                }
            }
            postInvalidate();
        } else {
            startAnimation();
        }
    }

    /**
     * Clears the drawn points in either state, so after enabling nothing shows until setPoints
     * supplies new ones. The stored start and target points are kept.
     */
    public void setDrawBorderEnabled(boolean drawBorderEnabled) {
        drawEnable = drawBorderEnabled;
        if (pathPoints != null) {
            pathPoints.clear();
        }
        postInvalidate();
    }
}
