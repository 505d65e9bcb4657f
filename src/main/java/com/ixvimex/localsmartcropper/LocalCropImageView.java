/*
 * Shows a bitmap scaled to fit and overlays a four-corner quadrilateral the user drags to mark a
 * document. Corners are kept in bitmap pixels; updateImageMapping reads the ImageView's image
 * matrix before each touch and draw, viewX/viewY map bitmap to view coordinates and onTouchEvent
 * maps back. setImageBitmap seeds the corners by document detection when auto scan is on, else the
 * whole image, and crop hands a copy of them to DocumentScanner only when canRightCrop accepts the
 * shape. Subclasses hook in through onBitmapChanged, onLayoutChanged and drawOverlay, and the
 * protected drag fields expose the gesture to them.
 */
package com.ixvimex.localsmartcropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.example.localsmartcropper.R;

import app.scanner2.DocumentScanner;

/**
 * 四点裁剪视图: 图片按比例居中显示, 四个角点(左上、右上、右下、左下, 图片坐标)可拖动,
 * 拖动结束回调 OnDragFinishedListener, crop() 按角点做透视裁剪。
 */
public class LocalCropImageView extends ImageView {

    public interface OnDragFinishedListener {
        void onDragFinished(Point[] points);
    }

    /**
     * The corner held by the current touch; it is an element of cropPoints itself, so moving it
     * edits the corners in place. Null between gestures.
     */
    protected Point draggingPoint;
    /**
     * The last move's raw view coordinates, unlike draggingPoint, which is in bitmap pixels.
     */
    protected float draggingPointX;
    protected float draggingPointY;
    protected float touchX;
    protected float touchY;
    /**
     * Set by setImageViewRotate and setImageViewScale, which then call onLayoutChanged so a
     * subclass can apply them.
     */
    protected float rotationDegrees;
    protected float scaleRatio = 1f;

    /**
     * Bitmap pixel coordinates in the order top-left, top-right, bottom-right, bottom-left; null
     * while no bitmap is set, which makes onDraw and onTouchEvent skip the overlay.
     */
    private Point[] cropPoints;
    private boolean canDrag = true;
    private boolean autoScanEnable;
    private boolean drawPointFill = true;
    private boolean showFillLine = true;
    private boolean showEdgeMidPoint;
    private float pointRadius;
    /**
     * Shortest allowed edge in bitmap pixels for canRightCrop; at the default 0 no edge is too
     * short.
     */
    private int minDistance;
    /**
     * Bitmap-to-view mapping, refreshed by updateImageMapping before every touch and draw: view x
     * = pixel x × scale + offsetX.
     */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private OnDragFinishedListener onDragFinishedListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LocalCropImageView(Context context) {
        this(context, null);
    }

    public LocalCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // updateImageMapping reads only the x scale, which holds for both axes under the uniform
        // scaling FIT_CENTER applies.
        setScaleType(ScaleType.FIT_CENTER);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        autoScanEnable = ta.getBoolean(R.styleable.CropImageView_civAutoScanEnable, false);
        showEdgeMidPoint = ta.getBoolean(R.styleable.CropImageView_civShowEdgeMidPoint, false);
        linePaint.setColor(ta.getColor(R.styleable.CropImageView_civLineColor, 0xFF00AAFF));
        linePaint.setStrokeWidth(ta.getDimension(R.styleable.CropImageView_civLineWidth, dp2px(1.5f)));
        pointPaint.setColor(ta.getColor(R.styleable.CropImageView_civPointColor, 0xFF00AAFF));
        pointPaint.setStrokeWidth(ta.getDimension(R.styleable.CropImageView_civPointWidth, dp2px(1.5f)));
        pointFillPaint.setColor(ta.getColor(R.styleable.CropImageView_civPointFillColor, Color.WHITE));
        // Alpha is set after the color because Paint.setColor also replaces alpha.
        pointFillPaint.setAlpha(ta.getInt(R.styleable.CropImageView_civPointFillAlpha, 175));
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(ta.getInt(R.styleable.CropImageView_civMaskAlpha, 86));
        ta.recycle();
        // Line and corner outlines are strokes; pointFillPaint keeps the default fill style so it
        // paints the corner discs.
        linePaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStyle(Paint.Style.STROKE);
        // 7dp, which also sets the grab range in nearestPoint to three times this.
        pointRadius = dp2px(7f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Cleared first so an old image's corners never carry over; if detection is off or returns
        // null, the corners cover the whole bitmap. A null bitmap leaves them null.
        cropPoints = null;
        if (bm != null && autoScanEnable) {
            cropPoints = DocumentScanner.detectDefaultCorners(bm);
        }
        if (bm != null && cropPoints == null) {
            setFullImgCrop();
        }
        onBitmapChanged();
        invalidate();
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        // Null when the drawable is missing or not a BitmapDrawable, which makes crop and
        // setCropPoints do nothing.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** 按当前角点透视裁剪, 角点无效时返回 null */
    public Bitmap crop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || !canRightCrop()) {
            return null;
        }
        // Gets a copy of the corners, so the cropper cannot move the shown ones.
        return DocumentScanner.cropBitmap(bitmap, getCropPoints());
    }

    public void setCropPoints(Point[] points) {
        if (getBitmap() == null) {
            return;
        }
        // Anything other than four points falls back to the whole image; a valid array is copied
        // so the caller's later edits don't reach the view.
        if (points == null || points.length != 4) {
            setFullImgCrop();
        } else {
            cropPoints = copy(points);
        }
        invalidate();
    }

    public Point[] getCropPoints() {
        // Returns a copy so callers cannot move corners without a redraw.
        return cropPoints == null ? null : copy(cropPoints);
    }

    public void setFullImgCrop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Corners in the stored order: for a 100×50 bitmap, (0,0), (100,0), (100,50), (0,50).
        cropPoints = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        invalidate();
    }

    /** 四个角点构成凸四边形且相邻角点不过近时才可裁剪 */
    public boolean canRightCrop() {
        if (cropPoints == null || cropPoints.length != 4) {
            return false;
        }
        // At each corner the cross product of the incoming and outgoing edge must have one nonzero
        // sign for all four, which admits a convex shape in either winding and rejects bow-ties
        // and collinear corners. Full 100×50 crop: a=(0,0), b=(100,0), c=(100,50) gives 100×50 −
        // 0×0 = 5000, positive.
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = cropPoints[i];
            Point b = cropPoints[(i + 1) % 4];
            Point c = cropPoints[(i + 2) % 4];
            // Cast to long before multiplying so large coordinates cannot overflow int.
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
            // Each edge a→b is checked once as i runs; with minDistance 50, a 40-pixel edge
            // rejects the crop.
            if (Math.hypot(b.x - a.x, b.y - a.y) < minDistance) {
                return false;
            }
        }
        return true;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanDrag(boolean canDrag, boolean refresh) {
        this.canDrag = canDrag;
        if (refresh) {
            invalidate();
        }
    }

    public void setAutoScanEnable(boolean autoScanEnable) {
        this.autoScanEnable = autoScanEnable;
    }

    public void setIfDrawPointFill(boolean drawPointFill, boolean refresh) {
        this.drawPointFill = drawPointFill;
        if (refresh) {
            invalidate();
        }
    }

    public void setIfShowFillLine(boolean showFillLine) {
        this.showFillLine = showFillLine;
        invalidate();
    }

    public void setPointRadiusDp(float radiusDp, boolean refresh) {
        pointRadius = dp2px(radiusDp);
        if (refresh) {
            invalidate();
        }
    }

    public void setMinDistanceInPoint(int minDistance) {
        this.minDistance = minDistance;
    }

    public void setImageViewRotate(float degrees) {
        rotationDegrees = degrees;
        onLayoutChanged();
    }

    public void setImageViewScale(float scaleRatio) {
        this.scaleRatio = scaleRatio;
        onLayoutChanged();
    }

    public void setmOnDragFinishedListener(OnDragFinishedListener listener) {
        onDragFinishedListener = listener;
    }

    protected void onBitmapChanged() {
    }

    protected void onLayoutChanged() {
    }

    protected void drawOverlay(Canvas canvas) {
    }

    protected float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            onLayoutChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap's corners or with dragging off, the event gets plain ImageView
        // handling.
        if (!canDrag || cropPoints == null) {
            return super.onTouchEvent(event);
        }
        // Refreshed first, since layout or the image matrix may have changed since the last draw.
        updateImageMapping();
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingPoint = nearestPoint(touchX, touchY);
                // Returning false on ACTION_DOWN tells Android this view wants none of the
                // gesture's later events.
                if (draggingPoint == null) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingPoint != null) {
                    Bitmap bitmap = getBitmap();
                    draggingPointX = touchX;
                    draggingPointY = touchY;
                    // View to bitmap pixels, clamped to the bitmap's bounds: with offsetX 20 and
                    // scale 0.5, touchX 120 gives (120 − 20) / 0.5 = 200.
                    draggingPoint.x = (int) Math.max(0, Math.min(bitmap.getWidth(), (touchX - offsetX) / scale));
                    draggingPoint.y = (int) Math.max(0, Math.min(bitmap.getHeight(), (touchY - offsetY) / scale));
                    onLayoutChanged();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingPoint != null) {
                    draggingPoint = null;
                    onLayoutChanged();
                    invalidate();
                    if (onDragFinishedListener != null) {
                        // The listener receives a copy, read after the corner was released.
                        onDragFinishedListener.onDragFinished(getCropPoints());
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropPoints == null || getBitmap() == null) {
            return;
        }
        updateImageMapping();
        Path path = new Path();
        for (int i = 0; i < 4; i++) {
            float x = viewX(cropPoints[i]);
            float y = viewY(cropPoints[i]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // Even-odd fill of the view rectangle plus the quadrilateral darkens only what lies
        // outside the crop area.
        if (showFillLine) {
            Path mask = new Path();
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mask.addPath(path);
            canvas.drawPath(mask, maskPaint);
        }
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            drawPoint(canvas, viewX(cropPoints[i]), viewY(cropPoints[i]));
            if (showEdgeMidPoint) {
                Point next = cropPoints[(i + 1) % 4];
                drawPoint(canvas, (viewX(cropPoints[i]) + viewX(next)) / 2, (viewY(cropPoints[i]) + viewY(next)) / 2);
            }
        }
        // Drawn last, so a subclass's overlay sits on top of the lines and corners.
        drawOverlay(canvas);
    }

    private void drawPoint(Canvas canvas, float x, float y) {
        if (drawPointFill) {
            // The fill is drawn under the outline so the stroke stays visible.
            canvas.drawCircle(x, y, pointRadius, pointFillPaint);
        }
        canvas.drawCircle(x, y, pointRadius, pointPaint);
    }

    private Point nearestPoint(float x, float y) {
        Point nearest = null;
        // Only corners within three radii count: at 7dp and density 2, radius 14px gives a 42px
        // range. The <= lets a later corner win a tie.
        double best = pointRadius * 3;
        for (Point p : cropPoints) {
            double d = Math.hypot(viewX(p) - x, viewY(p) - y);
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /** 图片在视图中的缩放比例与偏移, 取自 ImageView 的图片矩阵 */
    private void updateImageMapping() {
        float[] values = new float[9];
        Matrix matrix = getImageMatrix();
        matrix.getValues(values);
        // A zero scale would make onTouchEvent divide by zero, so it falls back to 1.
        scale = values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
        // Padding is added because the image matrix is relative to the content area inside the
        // padding.
        offsetX = values[Matrix.MTRANS_X] + getPaddingLeft();
        offsetY = values[Matrix.MTRANS_Y] + getPaddingTop();
    }

    private float viewX(Point p) {
        return p.x * scale + offsetX;
    }

    private float viewY(Point p) {
        return p.y * scale + offsetY;
    }

    private static Point[] copy(Point[] points) {
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            // Each Point is new, so the copy shares no objects with the source array.
            result[i] = new Point(points[i]);
        }
        return result;
    }
}
