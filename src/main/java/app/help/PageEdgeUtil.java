/*
 * Reads a page's stored crop border and checks whether four border points span essentially the
 * whole bitmap. getPagePoints returns points only when the config's border parses to exactly four;
 * isFullScreenEdge treats a missing bitmap or missing points as full-screen.
 */
package app.help;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;

import app.crop.CropModel;
import app.file.CollectionUtils;
import logging.Logger;

import java.util.List;

/**
 * 页面裁剪边框工具
 */

public class PageEdgeUtil {

    /**
     * Parses the crop border stored in the page config into four points.
     * @param page The Page instance
     * @return The four border points of the page, or null
     */
    public static Point[] getPagePoints(Page page) {
        if (page == null) {
            Logger.error("getPoint page is null>error!");
            return null;
        }
        PageConfig config = page.getPageConfig();
        Point[] points = null;
        if (config != null) {
            String border = config.getBorder();
            Logger.debug("start:border=" + border);
            List<Point> data = CropModel.parseBorderPoints(border);
            // Any point count other than four, including an empty parse or a missing config,
            // leaves the result null.
            if (CollectionUtils.isNotEmpty(data) && data.size() == 4) {
                points = data.toArray(new Point[data.size()]);
            }
        }
        return points;
    }

    public static boolean isFullScreenEdge(Bitmap bitmap,Point[] points) {
        if(bitmap==null  || bitmap.isRecycled()) {
            Logger.error("isEdgeFullScreen bitmap is null>error!");
            // A null or recycled bitmap counts as full-screen rather than failing.
            return true;
        }
        if(points==null || points.length!=4) {
            return true;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Points 0 and 2 form one diagonal pair and points 1 and 3 the other; the absolute x and y
        // spans of each pair serve as width and height.
        int topWidth= Math.abs(points[2].x-points[0].x);
        int topHeight=Math.abs(points[2].y-points[0].y);
        int bottomWidth=Math.abs(points[3].x-points[1].x);
        int bottomHeight=Math.abs(points[3].y-points[1].y);
        int threshold=5;
        // All four differences must be under 5 pixels; for a 1000x800 bitmap, spans of 998x797 and
        // 997x799 pass (differences 3, 2, 2 and 1), while a first-pair width of 990 fails. The
        // second pair's width is compared only with the first pair's, not with the bitmap.
        return Math.abs(topHeight-bitmapHeight)<threshold && Math.abs(bottomHeight-topHeight)<threshold &&
               Math.abs(bitmapWidth-topWidth)<threshold && Math.abs(topWidth-bottomWidth)<threshold;
    }

}
