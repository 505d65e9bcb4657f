// Stand-in for the Doodle library's pen stroke (cn.hzw.doodle, customised; not served by any
// registry), under the name the app uses: a line through page points with a colour and a width.
// brushStroke builds one for a doodle view from saved points, fromPoints one for drawing straight onto
// a canvas (drawOn).
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import doodlecore.DoodleColor;
import doodlecore.DoodlePenType;
import doodlecore.DoodleShapeType;
import doodlecore.DoodleSource;
import drawing.DoodleItem;

public class PenStroke implements DoodleItem {
    private final List<PointF> points = new ArrayList<>();
    private final DoodleColor color;
    private final float size;
    private final DoodlePenType pen;
    private final DoodleShapeType shape;

    public PenStroke(DoodleColor color, float size, DoodlePenType pen, DoodleShapeType shape) {
        this.color = color;
        this.size = size;
        this.pen = pen;
        this.shape = shape;
    }

    /** A brush stroke for the given view; null when there are no points. */
    public static PenStroke brushStroke(DoodleSource doodle, List<PointF> points, int color, float size) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        return fromPoints(points, color, size, DoodlePen.BRUSH, DoodleShape.HAND_WRITE);
    }

    public static PenStroke fromPoints(List<PointF> points, int color, float size, DoodlePen pen, DoodleShape shape) {
        PenStroke item = new PenStroke(new cn.hzw.doodle.DoodleColor(color), size, pen, shape);
        if (points != null) {
            for (PointF point : points) {
                item.addPoint(point.x, point.y);
            }
        }
        return item;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public float getSize() {
        return size;
    }

    public DoodleColor getColor() {
        return color;
    }

    public List<PointF> getPoints() {
        return new ArrayList<>(points);
    }

    public void drawOn(Canvas canvas) {
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        color.applyTo(paint);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        PointF first = points.get(0);
        if (points.size() == 1) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(first.x, first.y, size / 2, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(first.x, first.y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, paint);
    }
}
