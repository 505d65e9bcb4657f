/*
 * Records in a static list shared by all callers whether a page's stored corner points differ from
 * a new set of four points, and reports whether any difference was recorded. recordCorners appends
 * an entry only when it finds a mismatched corner, hasChanges scans the list, and clear drops the
 * list so hasChanges returns false until the next recorded change.
 */
package detail;

import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CornerChangeTracker {
    /**
     * Created on first addChange; a null list and an empty list both mean no change was recorded.
     */
    private static List<Boolean> changes;

    private static void addChange(boolean changed) {
        if (changes == null) {
            changes = new ArrayList();
        }
        changes.add(changed);
    }

    public static void clear() {
        if (changes != null) {
            changes.clear();
            changes = null;
        }
    }

    /**
     * Compares the stored and new corners index by index. It does nothing unless both sides hold
     * exactly four points, and it stops at the first null point or the first mismatch, so each
     * call adds at most one entry. Example: stored (0,0) against new (0,5) at index 0 adds true
     * and returns.
     */
    public static void recordCorners(Page page, Point[] points) {
        if (page != null && points != null && points.length == 4) {
            if (page.getPageConfig() == null) {
                return;
            }
            List<Point> pointList = page.getPageConfig().getPointList();
            if (CollectionUtils.isNotEmpty(pointList) && pointList.size() == 4) {
                for (int i = 0; i < pointList.size(); i++) {
                    Point point = pointList.get(i);
                    if (point == null) {
                        return;
                    }
                    if (points[i] == null) {
                        return;
                    }
                    if (!(point.x == points[i].x && point.y == points[i].y)) {
                        addChange(true);
                        return;
                    }
                }
            }
        }
    }

    public static boolean hasChanges() {
        if (!CollectionUtils.isNotEmpty(changes)) {
            return false;
        }
        for (Boolean changed : changes) {
            if (changed) {
                return true;
            }
        }
        return false;
    }
}
