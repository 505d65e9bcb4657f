// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): a bitmap
// placed on the page, `size` page pixels wide with its height in the bitmap's proportion, centred
// on (x, y) and turned by `degree` about its centre.
package drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import doodlecore.DoodleSource;

public class BitmapDrawingItem extends DrawingItem {
    protected final DoodleSource doodle;
    protected Bitmap bitmap;
    protected float width;
    protected float height;
    protected int degree;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapDrawingItem(DoodleSource doodle, Bitmap bitmap, float size, float x, float y, int degree) {
        this.doodle = doodle;
        this.bitmap = bitmap;
        this.degree = degree;
        setWidth(size);
        setCenter(x, y);
    }

    protected void setWidth(float size) {
        width = size;
        height = bitmap.getWidth() == 0 ? 0 : size * bitmap.getHeight() / bitmap.getWidth();
    }

    public PointF getCenter() {
        return new PointF(location.x + width / 2, location.y + height / 2);
    }

    public void setCenter(float x, float y) {
        setLocation(x - width / 2, y - height / 2);
    }

    /** The item's rectangle in page pixels, before its turn. */
    public Rect getBounds() {
        return new Rect(Math.round(location.x), Math.round(location.y),
                Math.round(location.x + width), Math.round(location.y + height));
    }

    @Override
    public boolean contains(float x, float y) {
        return new RectF(location.x, location.y, location.x + width, location.y + height).contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        PointF center = getCenter();
        canvas.save();
        canvas.rotate(degree, center.x, center.y);
        canvas.drawBitmap(bitmap, null, new RectF(location.x, location.y, location.x + width, location.y + height), paint);
        canvas.restore();
    }
}
