/*
 * Shows an enlarged copy of the image area under the drag point in a separate MagnifierView2,
 * which the owner attaches with setMagnifierView2. After each bitmap or layout change reported by
 * the superclass, updateMagnifier does the work. It snapshots this view's drawing cache, cuts a
 * square around draggingPointX/Y, and rotates it by rotationDegrees. It then hands the result to
 * the magnifier, placed at the top corner farther from the touch.
 */
package com.ixvimex.localsmartcropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;

import me.pqpo.smartcropperlib.utils.CropUtils;

public class CropImageViewIndependentMagnifier extends LocalCropImageView {

    private MagnifierView2 magnifierView;

    public CropImageViewIndependentMagnifier(Context context) {
        this(context, null);
    }

    public CropImageViewIndependentMagnifier(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageViewIndependentMagnifier(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBitmapChanged() {
        super.onBitmapChanged();
        updateMagnifier();
    }

    @Override
    protected void onLayoutChanged() {
        super.onLayoutChanged();
        updateMagnifier();
    }


    /**
     * Runs after the superclass has handled each change. A null drag point makes cropCenterRegion
     * return null, so the check below hides the magnifier and returns.
     */
    private void updateMagnifier() {
        if (magnifierView == null)
            return;
        if (draggingPoint == null) {
            magnifierView.clear();
        }
        // crop bitmap center point
        Bitmap cropBitmap = cropCenterRegion(getCropImageViewBitmap(), draggingPoint);
        // rotate bitmap
        cropBitmap = rotateBitmap((int) rotationDegrees, cropBitmap);
        if (cropBitmap == null || cropBitmap.isRecycled()) {
            magnifierView.clear();
            return;
        }
        // Only x of the computed point is used. The magnifier is pinned at translation y zero.
        Point magnifierPoint = computeMagnifierPosition(rotationDegrees, scaleRatio);
        magnifierView.setTranslationX(magnifierPoint.x);
        magnifierView.setTranslationY(0);
        magnifierView.show(getRadius(), cropBitmap);
    }

    /**
     * 截取以拖动点为中心,getRadius()为半径的矩形
     */
    private Bitmap cropCenterRegion(Bitmap b, Point point) {
        if (b == null || b.isRecycled())
            return null;
        if (point == null)
            return null;
        int wid = b.getWidth();
        int hgt = b.getHeight();
        // Clamps the drag coordinate to be non-negative, then moves it to the square's top-left,
        // pulling it back inside near the far edge. For example, width 800 gives radius 100 and
        // side 200, so x 750 becomes 600 and x 50 becomes -50, clamped to 0.
        int ox = (int) draggingPointX;
        if (ox < 0) ox = 0;
        int oy = (int) draggingPointY;
        if (oy < 0) oy = 0;
        int width = getRadius() * 2;
        int height = width;
        if (ox - width / 2 + width > wid) {
            ox = wid - width;
        } else {
            ox -= width / 2;
        }
        if (ox < 0) ox = 0;
        if (oy - height / 2 + height > hgt) {
            oy = hgt - height;
        } else {
            oy -= height / 2;
        }
        if (oy < 0) oy = 0;
        return Bitmap.createBitmap(b, ox, oy, width, height);
    }

    /**
     * One eighth of this view's width, so the crop square and the magnifier circle span a quarter
     * of it.
     */
    private int getRadius() {
        return getWidth() / 4 / 2;
    }

    private Point computeMagnifierPosition(float degrees, float ratio) {
        Point p;
        int x = (int) (getLeft() + getWidth() / 2f);
        int y = (int) (getTop() + getHeight() / 2f);

        Log.d("CropImageViewIndependen","getLeft()="+getLeft()+",getTop()="+getTop()+",getWidth()="+getWidth()+",getHeight()="+getHeight());

        // At 0 or 180 degrees the reference corner is the view's top-left. Otherwise y is the
        // centre minus width*ratio/2.
        if (degrees % 180f == 0f) {
            p = new Point(getLeft(), getTop());
        } else {
            p = new Point(
                    (int) (x - getWidth() / 2f),
                    (int) (y - getWidth() * ratio / 2f));
        }

        // Mirrors p.x across the view's centre to reach the right edge. For example, left 0 and
        // width 800 give 800.
        x = p.x + (x - p.x) * 2;
        if (x < 0) {
            x = 0;
        }
        final Point rp = new Point(x, p.y);

        double dp = CropUtils.getPointsDistance(p.x, p.y, touchX, touchY);
        double dr = CropUtils.getPointsDistance(rp.x, rp.y, touchX, touchY);

        // When the touch is nearer the left corner, the magnifier moves right, inset by its
        // diameter plus two 5dp margins. Otherwise it stays at the left corner.
        if (dp < dr) {
            return new Point(
                    (int) (rp.x - getRadius() * 2 - dp2px(5f) * 2),
                    rp.y);
        } else {
            return p;
        }
    }

    public Bitmap getCropImageViewBitmap() {
        // Destroying the cache first forces a fresh snapshot of what the view currently draws.
        destroyDrawingCache();
        setDrawingCacheEnabled(true);
        return getDrawingCache();
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap b) {
        if (b == null || b.isRecycled())
            return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        // The input is recycled whenever a new bitmap is produced, so callers must use only the
        // returned one.
        if (rotatedBitmap != b && !b.isRecycled()) {
            b.recycle();
        }
        return rotatedBitmap;
    }

    public void setMagnifierView2(MagnifierView2 magnifierView) {
        this.magnifierView = magnifierView;
    }


    @Override
    protected void drawOverlay(Canvas canvas) {

    }


}
