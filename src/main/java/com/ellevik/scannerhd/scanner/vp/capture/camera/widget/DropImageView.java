/*
 * Draws a bitmap clipped to a four-sided outline built from the points given to setPointArray.
 * Both setters only store their arguments and request no redraw, so a new bitmap or outline shows
 * on the next draw pass. onDraw draws nothing while the bitmap is null or recycled. With any point
 * count other than four, the bitmap is drawn whole, without clipping.
 */
package com.ellevik.scannerhd.scanner.vp.capture.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class DropImageView extends View {
    private Paint fillPaint;
    private Paint redPaint;
    private Context context;
    private Bitmap originBitmap;
    private List<Point> pointList = new ArrayList<>();

    public DropImageView(Context context) {
        this(context, null);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(context.getResources().getColor(R.color.red_1));
    }

    private void enableSoftwareLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public DropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Joins the stored points in list order and back to the first. It returns null for an empty
     * list and, with a warning, for any count other than four.
     */
    private Path getPath() {
        if (!CollectionUtils.isNotEmpty(pointList)) {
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
        if (originBitmap == null) {
            Logger.error("onDraw mOriginBitmap is null>error!");
            return;
        }

        if (originBitmap.isRecycled()) {
            Logger.error("onDraw mOriginBitmap is isRecycled>error!");
            return;
        }

        // Saving before the clip and restoring after the draw keeps the clip from applying to
        // anything drawn later on this canvas.
        canvas.save();

        Path srcPath = getPath();
        if (srcPath != null) {
            try {
                // From API 26 the one-argument clipPath intersects the current clip; older
                // versions use REPLACE, which sets the clip to the path alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipPath(srcPath);
                }else {
                    canvas.clipPath(srcPath, Region.Op.REPLACE);
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                // hardware-accelerated canvas may not support clipPath; retry in software
                enableSoftwareLayer();
                // If the retry fails as well, the error is ignored and the bitmap below is drawn
                // unclipped.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas.clipPath(srcPath);
                    }else {
                        canvas.clipPath(srcPath, Region.Op.REPLACE);
                    }
                } catch (Exception e1) {
                }
            }
        }
        // The bitmap is drawn at the view's top-left corner at its own pixel size, with no scaling
        // to the view.
        canvas.drawBitmap(originBitmap, 0, 0, fillPaint);

        canvas.restore();
    }


    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public void setPointArray(Point[] pointArray) {
        pointList.clear();
        if (CollectionUtils.isNotEmpty(pointArray)) {
            for (Point point : pointArray) {
                // Null entries are dropped, so an array of four with one null leaves three points,
                // and the bitmap is drawn without clipping.
                if (point != null) {
                    pointList.add(point);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
