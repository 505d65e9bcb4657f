// Stand-in for the Doodle library's view (cn.hzw.doodle, customised; not served by any registry),
// with the members the app calls. It shows a page bitmap fitted and centred in the view, zoomed by
// the doodle scale, and the items over it (pen strokes, placed bitmaps) in page pixel
// coordinates. Touches go to its DefaultTouchDetector. Once laid out it tells its DoodleListener
// onReady; w() merges the page and the items into a new bitmap and hands it to onSave.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import doodlecore.DoodleColor;
import doodlecore.DoodlePenType;
import doodlecore.DoodleSelectListener;
import doodlecore.DoodleShapeType;
import doodlecore.DoodleSource;
import doodlekit.DefaultTouchDetector;
import doodlekit.DoodleListener;
import doodlekit.SignBitmapItem;
import drawing.DoodleItem;
import drawing.DrawingItem;

public class DoodleView extends View implements DoodleSource {
    private Bitmap bitmap;
    private final DoodleListener listener;
    private final List<DoodleItem> items = new ArrayList<>();
    private DefaultTouchDetector touchDetector;
    private DoodlePenType pen = DoodlePen.BRUSH;
    private DoodleShapeType shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new cn.hzw.doodle.DoodleColor(Color.RED);
    private float size;
    private boolean editMode;
    private boolean canSelectItem = true;
    private boolean needDrawItems = true;
    private int maxPaintCount = Integer.MAX_VALUE;
    private boolean drawableOutside;
    private float zoomerScale;
    private float minScale = 0.25f;
    private float maxScale = 5f;
    private float doodleScale = 1f;
    private float transX;
    private float transY;
    private int rotation;
    private float centreScale = 1f;
    private float centreTranX;
    private float centreTranY;
    private boolean ready;

    public DoodleView(Context context, Bitmap bitmap, DoodleListener listener, DoodleSelectListener selectListener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
        if (!ready && w > 0 && h > 0) {
            ready = true;
            size = 6 * getUnitSize();
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    private void fitBitmap() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centreScale = Math.min(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
        centreTranX = (getWidth() - bitmap.getWidth() * centreScale) / 2;
        centreTranY = (getHeight() - bitmap.getHeight() * centreScale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(centreTranX + transX, centreTranY + transY);
        canvas.scale(getAllScale(), getAllScale());
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (needDrawItems) {
            for (DoodleItem item : items) {
                item.draw(canvas);
                if (item instanceof DrawingItem && ((DrawingItem) item).isSelected()) {
                    ((DrawingItem) item).drawSelection(canvas);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector != null && touchDetector.onTouchEvent(event);
    }

    /** A single tap on the page. */
    public boolean onSingleTap(MotionEvent event) {
        return true;
    }

    public void setDefaultTouchDetector(DefaultTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    /** Page pixels per view pixel at the fitted size. */
    public float getUnitSize() {
        return 1 / centreScale;
    }

    @Override
    public float getAllScale() {
        return centreScale * doodleScale;
    }

    public float getCentreTranX() {
        return centreTranX;
    }

    public float getCentreTranY() {
        return centreTranY;
    }

    /** Where the page lies in the view. */
    public RectF getDoodleBound() {
        float left = centreTranX + transX;
        float top = centreTranY + transY;
        return new RectF(left, top, left + bitmap.getWidth() * getAllScale(), top + bitmap.getHeight() * getAllScale());
    }

    public float toPageX(float viewX) {
        return (viewX - centreTranX - transX) / getAllScale();
    }

    public float toPageY(float viewY) {
        return (viewY - centreTranY - transY) / getAllScale();
    }

    public float getDoodleScale() {
        return doodleScale;
    }

    /** Zooms to scale, keeping the page point (pivotX, pivotY) where it is in the view. */
    public void setDoodleScale(float scale, float pivotX, float pivotY) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        float viewX = centreTranX + transX + pivotX * getAllScale();
        float viewY = centreTranY + transY + pivotY * getAllScale();
        doodleScale = scale;
        transX = viewX - centreTranX - pivotX * getAllScale();
        transY = viewY - centreTranY - pivotY * getAllScale();
        invalidate();
    }

    public void setDoodleMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setDoodleMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getDoodleMaxScale() {
        return maxScale;
    }

    public void setZoomerScale(float zoomerScale) {
        this.zoomerScale = zoomerScale;
    }

    public void setDoodleRotation(int rotation) {
        this.rotation = rotation;
        invalidate();
    }

    public int getDoodleRotation() {
        return rotation;
    }

    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    /** Whether a stroke may take the page point (x, y). */
    public boolean acceptsPoint(float x, float y) {
        return drawableOutside || (x >= 0 && y >= 0 && x <= bitmap.getWidth() && y <= bitmap.getHeight());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitBitmap();
        invalidate();
    }

    public void setPen(DoodlePenType pen) {
        this.pen = pen;
    }

    public DoodlePenType getPen() {
        return pen;
    }

    public void setShape(DoodleShapeType shape) {
        this.shape = shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setmIsCanSelectItem(boolean canSelectItem) {
        this.canSelectItem = canSelectItem;
    }

    public boolean isCanSelectItem() {
        return canSelectItem;
    }

    public void setmIsNeedDrawItems(boolean needDrawItems) {
        this.needDrawItems = needDrawItems;
        invalidate();
    }

    public void setmMaxPaintCount(int maxPaintCount) {
        this.maxPaintCount = maxPaintCount;
    }

    /** A new stroke with the current pen, or null (and onStrokeLimitReached) when the stroke limit is reached. */
    public PenStroke startStroke() {
        if (getCanWithdrawCount() >= maxPaintCount) {
            onStrokeLimitReached(maxPaintCount);
            return null;
        }
        return new PenStroke(color, size, pen, shape);
    }

    /** The stroke limit was reached. */
    public void onStrokeLimitReached(int maxCount) {
    }

    public List<DoodleItem> getAllItem() {
        return new ArrayList<>(items);
    }

    public void addItem(DoodleItem item) {
        items.add(item);
        invalidate();
    }

    public void addItems(List<DoodleItem> newItems) {
        items.addAll(newItems);
        invalidate();
    }

    public void removeItem(DoodleItem item) {
        items.remove(item);
        invalidate();
    }

    /** Pen strokes, which undo takes back. */
    public int getCanWithdrawCount() {
        int count = 0;
        for (DoodleItem item : items) {
            if (item instanceof PenStroke) {
                count++;
            }
        }
        return count;
    }

    /** Placed signatures, which only their delete icon takes off. */
    public int getCannotWithdrawCount() {
        int count = 0;
        for (DoodleItem item : items) {
            if (item instanceof SignBitmapItem) {
                count++;
            }
        }
        return count;
    }

    /** Takes back the last pen stroke; false when there is none. */
    public boolean undo() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof PenStroke) {
                items.remove(i);
                invalidate();
                return true;
            }
        }
        return false;
    }

    /** An item was deleted from the page. */
    public void onItemDeleted() {
    }

    /** Clears every item. */
    public void clearItems() {
        items.clear();
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void redraw() {
        invalidate();
    }

    /** Draws the items onto a copy of the page and hands it to the listener's onSave. */
    public void w() {
        Bitmap merged = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        for (DoodleItem item : items) {
            item.draw(canvas);
        }
        if (listener != null) {
            listener.onSave(this, merged, null);
        }
    }
}
