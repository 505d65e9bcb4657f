/*
 * Tracks crop state for each page of a multi-page crop screen: corner points, rotation and a
 * full-image flag. The state is keyed by the page's position in a list. cropDataByIndex holds a
 * CropResult for each index touched. That result is built lazily from the page's detected edges,
 * scaled to the filter-scale bitmap, and from its configured rotation. cropDataByIndexSaved
 * records only the entries changed through rotateBy or setCropArea. saveCropsByPageId copies both
 * maps into maps keyed by page id, and restoreCropsFromPages turns them back into index keys for a
 * page list that may be reordered. One shared instance serves the app until clear() discards it.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.help.PageEdgeUtil;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import crop.CropResult;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCropManager {

    private static MultiCropManager instance;
    //key为index,调整之前都是原始裁切区域
    private Map<Integer, CropResult> cropDataByIndex = new HashMap<>();
    /**
     * This list is filled by addPage and read by getPages. The crop methods take the index and
     * page as arguments instead of reading it.
     */
    private List<Page> pages = new ArrayList<>();
    //key为index,保存被修改过的裁切数据
    private Map<Integer, CropResult> cropDataByIndexSaved = new HashMap<>();

    public static MultiCropManager getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new MultiCropManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the corners clockwise from the top-left using the cached bitmap's size. For example,
     * an 800x600 bitmap gives (0,0),(800,0),(800,600),(0,600). It returns null when the bitmap
     * isn't cached or is recycled, since no decode is started.
     */
    public static Point[] getFullCropPoints(Page page) {
        Bitmap bitmap = BitmapCache.getInstance().getBitmapFromLruCache(page);
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Point[] fullPoints = new Point[]{
                    new Point(0, 0),
                    new Point(width, 0),
                    new Point(width, height),
                    new Point(0, height)
            };
            return fullPoints;
        } else {
            Logger.error("getFullCropImgPoint bitmap is null>error!");
            return null;
        }
    }

    //按pageId保存的裁切数据
    private Map<String, CropResult> savedCropsByPageId = new HashMap<>();
    //按pageId保存的被修改过的裁切数据
    private Map<String, CropResult> cropsByPageId = new HashMap<>();

    /**
     * Each index gets the crop saved for that page's id. Ids with no saved crop leave a null
     * entry, which getOrCreateCropData treats as missing and rebuilds. Edited crops follow their
     * page id, so a page moved from index 2 to index 0 gets its edit back at 0. Edits for ids no
     * longer in the list are dropped.
     */
    public synchronized void restoreCropsFromPages(List<Page> pages) {
        cropDataByIndex.clear();
        for (int i = 0; i < pages.size(); i++) {
            cropDataByIndex.put(i, savedCropsByPageId.get(pages.get(i).getPageId()));
        }
        cropDataByIndexSaved.clear();

        for (Map.Entry<String, CropResult> entry : cropsByPageId.entrySet()) {
            int index = -1;
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getPageId().equals(entry.getKey())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                cropDataByIndexSaved.put(index, entry.getValue());
            }
        }
    }

    //按pageId保存当前所有裁切数据
    public synchronized void saveCropsByPageId(List<Page> pages) {
        //空不会更新
        savedCropsByPageId.clear();
        // Only non-null entries are stored. The list must cover every index in
        // cropDataByIndexSaved, or pages.get throws IndexOutOfBoundsException.
        for (int i = 0; i < pages.size(); i++) {
            if (cropDataByIndex.get(i) != null) {
                savedCropsByPageId.put(pages.get(i).getPageId(), cropDataByIndex.get(i));
            }
        }
        //保存有改变的裁切数据
        cropsByPageId.clear();
        for (Map.Entry<Integer, CropResult> entry : cropDataByIndexSaved.entrySet()) {
            cropsByPageId.put(pages.get(entry.getKey()).getPageId(), entry.getValue());
        }
    }

    /**
     * The new entry goes into cropDataByIndex but not into cropDataByIndexSaved, so merely reading
     * an index does not mark it as changed.
     */
    private synchronized CropResult getOrCreateCropData(int index, Page page) {
        CropResult cropResult = cropDataByIndex.get(index);
        if (cropResult == null) {
            cropResult = new CropResult();
            cropDataByIndex.put(index, cropResult);
            initCropData(cropResult, page);
        }
        return cropResult;
    }

    private void initCropData(CropResult cropResult, Page page) {
        if (cropResult == null) {
            Logger.error("initMultiCropDataByPage multiCropData is null>error!");
            return;
        }
        if (page == null) {
            Logger.error("initMultiCropDataByPage multiCropData is null>error!");
            return;
        }
        // The original points and the current points are set from the same detected array.
        Point[] detectAreaPoints = getDetectArea(page);
        cropResult.setOriginalPoints(detectAreaPoints);
        cropResult.setPoints(detectAreaPoints);
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.error("initMultiCropDataByPage pageConfig is null>error!");
            return;
        }
        int rotate = pageConfig.getRotateToAngle();
        // A positive angle becomes its negative equivalent, for example 90 becomes -270. Zero and
        // negative angles are kept as they are. When pageConfig is null the rotation is left
        // unset.
        if (rotate > 0) {
            rotate = rotate - 360;
        }
        cropResult.setRotation(rotate);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    /**
     * Adds the delta without wrapping, so -270 plus 90 gives -180. It also records the index as
     * changed.
     */
    public int rotateBy(int index, Page page, int rotate) {
        CropResult multiCropData = getOrCreateCropData(index, page);
        if (multiCropData == null) {
            Logger.error("changeRotate multiCropData is null>error!");
            return 0;
        }
        int rotation = multiCropData.getRotation() + rotate;
        multiCropData.setRotation(rotation);
        cropDataByIndexSaved.put(index, multiCropData);
        return rotation;
    }

    /**
     * Only the index maps are cleared. The pages list and the page-id maps stay in this instance,
     * and the next getInstance call creates a new, empty manager.
     */
    public void clear() {
        if (cropDataByIndex != null) {
            cropDataByIndex.clear();
        }
        if (cropDataByIndexSaved != null) {
            cropDataByIndexSaved.clear();
        }
        instance = null;
    }

    public void clearPages() {
        if (pages != null) {
            pages.clear();
        }
    }

    /**
     * Returns the live map of changed crops, not the full cropDataByIndex map.
     */
    public Map<Integer, CropResult> getCropDataByIndex() {
        return cropDataByIndexSaved;
    }

    public synchronized Point[] getCropArea(int index, Page page) {
        CropResult multiCropData = getOrCreateCropData(index, page);
        if (multiCropData == null) {
            Logger.error("getCropArea multiCropData is null>error!");
            return null;
        }
        return multiCropData.getPoints();
    }

    /**
     * Takes the page's edge points in the original image's coordinates and scales them by the
     * page's filter scale, using 1.0 when there is no config.
     */
    public synchronized Point[] getDetectArea(Page page) {
        if (page == null) {
            Logger.error("getDetectArea page is null>error!");
            return null;
        }
        //1.获取originEditPoints(不管有没有)
        Point[] originLanleFenPoints = PageEdgeUtil.getPagePoints(page);
        //2.将originCropPoints转换为现在bitmap的cropPoints
        PageConfig pageConfig = page.getPageConfig();
        float filterScale = 1.0f;
        if (pageConfig != null) {
            filterScale = pageConfig.getFilterScale();
        }
        return PageConfig.transOriginCropPointsToScale(originLanleFenPoints, filterScale);
    }

    public List<Page> getPages() {
        return pages;
    }

    public int getRotate(int index, Page page) {
        CropResult multiCropData = getOrCreateCropData(index, page);
        if (multiCropData == null) {
            Logger.error("changeRotate multiCropData is null>error!");
            return 0;
        }
        return multiCropData.getRotation();
    }

    public boolean isFullCropImg(int index, Page page) {
        CropResult multiCropData = getOrCreateCropData(index, page);
        if (multiCropData == null) {
            Logger.error("ifFullCropImg multiCropData is null>error!");
            return false;
        }
        // This is the flag set by setIfFullCropImg or setFullCropFromBitmap.
        return multiCropData.isChecked();
    }

    public synchronized void setCropArea(int index, Page page, Point[] points) {
        // Null points are ignored, so the current points and the changed-record stay as they were.
        if (points == null) {
            Logger.error("setCropArea points is null>error!");
            return;
        }
        CropResult multiCropData = getOrCreateCropData(index, page);
        if (multiCropData == null) {
            Logger.error("setCropArea multiCropData is null>error!");
            return;
        }
        multiCropData.setPoints(points);
        cropDataByIndexSaved.put(index, multiCropData);
    }

    /**
     * The flag is decided by PageEdgeUtil from the bitmap and the points. Setting it does not mark
     * the index as changed.
     */
    public void setFullCropFromBitmap(int index, Page page, Bitmap bitmap, Point[] cropPoints) {
        boolean ifFullImg = PageEdgeUtil.isFullScreenEdge(bitmap, cropPoints);
        setIfFullCropImg(index, page, ifFullImg);
    }

    public void setIfFullCropImg(int index, Page page, boolean ifFullCropImg) {
        CropResult multiCropData = getOrCreateCropData(index, page);
        if (multiCropData == null) {
            Logger.error("setIfFullCropImg multiCropData is null>error!");
            return;
        }
        multiCropData.setChecked(ifFullCropImg);
    }

    /**
     * Only an existing entry is reset, to the detected points and the configured rotation. An
     * entry recorded by rotateBy or setCropArea is the same object held in cropDataByIndexSaved,
     * so that record sees the reset too.
     */
    public void refreshCropData(int index, Page page) {
        CropResult cropResult = cropDataByIndex.get(index);
        if (cropResult == null) {
            return;
        }
        initCropData(cropResult, page);
    }
}
