// Stand-in for the Doodle library's gesture handling (cn.hzw.doodle, customised; not served by any
// registry). Out of edit mode a press starts a pen stroke that follows the finger (up to the view's
// stroke limit). In edit mode a press on a placed bitmap selects it and a drag moves it; on a
// selected signature the delete icon takes it off the page and the bottom-right handle resizes it.
package doodlekit;

import android.view.MotionEvent;

import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.PenStroke;
import doodlecore.DoodleSelectListener;
import drawing.DoodleItem;
import drawing.DrawingItem;

import java.util.List;

public class TouchGestureListener {
    public interface PenSizeListener {
        void onPenSizeChanged(float size);
    }

    private final DoodleView doodle;
    private final DoodleSelectListener selectListener;
    private PenSizeListener penSizeListener;
    private boolean singleSelect = true;
    private DrawingItem selected;
    private PenStroke stroke;
    private boolean dragging;
    private boolean resizing;
    private float lastX;
    private float lastY;

    public TouchGestureListener(DoodleView doodle, DoodleSelectListener selectListener) {
        this.doodle = doodle;
        this.selectListener = selectListener;
    }

    public PenSizeListener getPenSizeListener() {
        return penSizeListener;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /** Selects the item (null: none); with single select, any other selection is dropped. */
    public void select(DrawingItem item) {
        if (singleSelect || item == null) {
            for (DoodleItem each : doodle.getAllItem()) {
                if (each instanceof DrawingItem && each != item) {
                    ((DrawingItem) each).setSelected(false);
                }
            }
        }
        if (item != null) {
            item.setSelected(true);
        }
        if (selected != item && selectListener != null) {
            if (selected != null) {
                selectListener.onSelectedItem(doodle, selected, false);
            }
            if (item != null) {
                selectListener.onSelectedItem(doodle, item, true);
            }
        }
        selected = item;
        doodle.refresh();
    }

    void onDown(float viewX, float viewY) {
        float x = doodle.toPageX(viewX);
        float y = doodle.toPageY(viewY);
        lastX = x;
        lastY = y;
        dragging = false;
        resizing = false;
        stroke = null;
        if (doodle.isEditMode()) {
            if (selected instanceof SignBitmapItem && ((SignBitmapItem) selected).isEditable()) {
                SignBitmapItem sign = (SignBitmapItem) selected;
                if (sign.isOnDeleteIcon(x, y)) {
                    doodle.removeItem(sign);
                    select(null);
                    doodle.onItemDeleted();
                    return;
                }
                if (sign.isOnScaleHandle(x, y)) {
                    resizing = true;
                    return;
                }
            }
            if (!doodle.isCanSelectItem()) {
                return;
            }
            List<DoodleItem> items = doodle.getAllItem();
            for (int i = items.size() - 1; i >= 0; i--) {
                DoodleItem item = items.get(i);
                if (item instanceof DrawingItem && ((DrawingItem) item).contains(x, y)) {
                    select((DrawingItem) item);
                    dragging = true;
                    return;
                }
            }
            select(null);
            return;
        }
        stroke = doodle.startStroke();
        if (stroke != null) {
            stroke.addPoint(x, y);
            doodle.addItem(stroke);
        }
    }

    void onMove(float viewX, float viewY) {
        float x = doodle.toPageX(viewX);
        float y = doodle.toPageY(viewY);
        if (resizing) {
            ((SignBitmapItem) selected).resizeTo(x, y);
        } else if (dragging && selected != null) {
            selected.setLocation(selected.getLocation().x + x - lastX, selected.getLocation().y + y - lastY);
        } else if (stroke != null && doodle.acceptsPoint(x, y)) {
            stroke.addPoint(x, y);
        }
        lastX = x;
        lastY = y;
        doodle.refresh();
    }

    void onUp(float viewX, float viewY) {
        stroke = null;
        dragging = false;
        resizing = false;
        doodle.refresh();
    }

    void onSingleTap(MotionEvent event) {
        doodle.onSingleTap(event);
    }
}
