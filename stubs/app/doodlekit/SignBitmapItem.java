// Stand-in for the Doodle library's signature item (cn.hzw.doodle, customised; not served by any
// registry): a placed signature bitmap with its file name and padding. While selected it shows a
// frame, a delete icon at its top-left corner and a resize handle at its bottom-right corner.
package doodlekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import doodlecore.DoodleSource;
import drawing.BitmapDrawingItem;

public class SignBitmapItem extends BitmapDrawingItem {
    private float padding;
    private String signFileName;
    private boolean editable = true;
    private Bitmap deleteIcon;
    private Bitmap scaleIcon;

    public SignBitmapItem(DoodleSource doodle, Bitmap bitmap, float size, float x, float y, int degree) {
        super(doodle, bitmap, size, x, y, degree);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public String getSignFileName() {
        return signFileName;
    }

    public void setSignFileName(String signFileName) {
        this.signFileName = signFileName;
    }

    public void setIcons(Bitmap deleteIcon, Bitmap scaleIcon) {
        this.deleteIcon = deleteIcon;
        this.scaleIcon = scaleIcon;
    }

    public PointF getLeftTopPosition() {
        return getLocation();
    }

    /** Half the side of the icons' touch squares, in page pixels. */
    private float handleRadius() {
        float scale = doodle == null ? 1 : doodle.getAllScale();
        return 24 / (scale <= 0 ? 1 : scale);
    }

    public boolean isOnDeleteIcon(float x, float y) {
        return Math.hypot(x - location.x, y - location.y) <= handleRadius();
    }

    public boolean isOnScaleHandle(float x, float y) {
        return Math.hypot(x - location.x - width, y - location.y - height) <= handleRadius();
    }

    /** Resizes from the top-left corner so that the bottom-right corner follows (x, y). */
    public void resizeTo(float x, float y) {
        float newWidth = Math.max(x - location.x, 2 * handleRadius());
        setWidth(newWidth);
    }

    @Override
    public void drawSelection(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(255, 149, 0));
        float r = handleRadius();
        paint.setStrokeWidth(r / 8);
        canvas.drawRect(new RectF(location.x - padding, location.y - padding,
                location.x + width + padding, location.y + height + padding), paint);
        if (deleteIcon != null) {
            canvas.drawBitmap(deleteIcon, null, new RectF(location.x - r, location.y - r, location.x + r, location.y + r), null);
        }
        if (scaleIcon != null) {
            float right = location.x + width;
            float bottom = location.y + height;
            canvas.drawBitmap(scaleIcon, null, new RectF(right - r, bottom - r, right + r, bottom + r), null);
        }
    }
}
