// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): an item
// with a location (its top-left corner in page pixels) that can be selected and moved.
package drawing;

import android.graphics.Canvas;
import android.graphics.PointF;

public abstract class DrawingItem implements DoodleItem {
    protected final PointF location = new PointF();
    private boolean selected;

    public void setLocation(float x, float y) {
        location.set(x, y);
    }

    public PointF getLocation() {
        return new PointF(location.x, location.y);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** True when the page point (x, y) falls on this item. */
    public abstract boolean contains(float x, float y);

    /** Draws the selection marks; the merged page never holds them. */
    public void drawSelection(Canvas canvas) {
    }
}
