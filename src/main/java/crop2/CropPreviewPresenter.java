/*
 * Drives one crop preview page. initData loads the page's image and saved border and hands both to
 * the view. updateBorder and clickDetect keep the needsDetect flag in step with manual edits or
 * automatic corner detection. savePageBitmap takes the edited bitmap from the view and writes it
 * back through ProjectRepository. Detection and preview capture run on the Bolts background
 * executor and report back on the UI thread, and the scanning flag blocks a second detection while
 * one runs. sourceBitmap is set only by initData, so isBorderValid and clickDetect depend on
 * initData having found the image file.
 */
package crop2;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilter;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.colorfilter.PageRenderer;
import app.crop.CropModel;
import app.docs.callback.DetailNameCallback;
import app.export.ProjectRepository;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.scanner2.DocumentScanner;

import filter.ColorFilterTable;

import logging.Logger;

import mvp.BasePresenter;

import bolts.Continuation;
import bolts.Task;

import ui.ProjectEditCache;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class CropPreviewPresenter extends BasePresenter<CropPreviewView> implements CropPreviewContract {

    /**
     * Decoded image of the page; it stays null until initData finds the file.
     */
    private Bitmap sourceBitmap;
    /**
     * Key passed to ProjectEditCache.getEditHandler to look up the project's document detail.
     */
    int pageIndex = 0;

    /**
     * Marked volatile, like the two flags below, so a write on one thread is seen by reads on
     * another without locking.
     */
    private volatile Page page;

    private volatile boolean needsDetect = false;//当前用户是否开启智能检测
    private volatile boolean scanning = false;//当前用户是否正在智能检测

    public CropPreviewPresenter(CropPreviewView cropPreviewView, int pageIndex, Page page) {
        super(cropPreviewView);
        this.pageIndex = pageIndex;
        this.page = page;
    }

    /**
     * Returns true when the points are null or not exactly four. Otherwise it returns true only
     * when both diagonals, 0 to 2 and 1 to 3, span exactly the bitmap width and height. Example:
     * for a 1000x800 bitmap with points (0,0),(1000,0),(1000,800),(0,800), x=1000, y=800, m=1000
     * and n=800, so the result is true. Moving any corner inward makes it false. For four points
     * it needs sourceBitmap to be loaded.
     */
    private boolean isBorderValid(Point[] targetPoints) {
        if (targetPoints != null && targetPoints.length == 4) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int x = Math.abs(targetPoints[2].x - targetPoints[0].x);
            int y = Math.abs(targetPoints[2].y - targetPoints[0].y);
            int m = Math.abs(targetPoints[3].x - targetPoints[1].x);
            int n = Math.abs(targetPoints[3].y - targetPoints[1].y);
            return !(y != height || n != y || width != x || x != m);
        }
        return true;
    }

    /**
     * 落盘保存改变
     *
     * @param editedBitmap 编辑后的bitmap
     * @param targetPoints 边框
     */
    private void savePageBitmapToLocal(Bitmap editedBitmap, Point[] targetPoints) {
        // If the edit cache has no document detail, nothing is saved and the view gets neither a
        // success nor a failure callback.
        ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(pageIndex).getDocDetail();
        if (projectDocDetail == null) {
            Logger.error("savePageBitmapToLocal:projectDocDetail is null>error!");
            return;
        }
        //联动更新border：point不为null，则一定要更新
        saveBorderInfo(targetPoints);
        // Read after saveBorderInfo, so a config that call just created and filled with the new
        // border is the one that gets saved.
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.error("savePageBitmapToLocal:pageConfig is null>error!");
            return;
        }
        //保存后的截边一定是手动的
        pageConfig.setCropType("manual");
        int angle = pageConfig.getRotateToAngle();
        Logger.error("executeColorFilter:angle=" + angle);
        Bitmap rotatedBitmap;
        // Only positive angles rotate; 0 or a negative angle keeps the edited bitmap as it is. For
        // example, 90 goes through BitmapUtils.rotate with RGB_565.
        if (angle > 0) {
            rotatedBitmap = BitmapUtils.rotate(angle, editedBitmap, Bitmap.Config.RGB_565);
        } else {
            rotatedBitmap = editedBitmap;
        }
        // The filter type comes from the page config, with ColorFilterTable.defaultFilter as the
        // second argument to getEnum. NONE skips filtering, so enhancedBitmap stays the rotated
        // bitmap.
        ColorFilterTypeEnum colorFilterTypeEnum = ColorFilterTypeEnum.getEnum(pageConfig.getFilter(), ColorFilterTable.defaultFilter);
        Bitmap enhancedBitmap = rotatedBitmap;
        if (colorFilterTypeEnum != ColorFilterTypeEnum.NONE) {
            enhancedBitmap = ColorFilter.filter(rotatedBitmap, colorFilterTypeEnum, view.getHostActivity());
        }
        // The repository receives the unrotated edited bitmap, the rotated and filtered one, and
        // the updated config. The callback reaches the view only while the view is attached.
        ProjectRepository.getInstance().updatePageInProject(
                10002,
                view.getHostActivity(),
                projectDocDetail,
                page,
                editedBitmap,
                enhancedBitmap,
                pageConfig,
                new DetailNameCallback() {
                    @Override
                    public void onDetailSaved(ProjectDocDetail savedDetail) {
                        Logger.error("savePageBitmapToLocal:savePageEditSuccess!!");
                        if (isViewAttached()) {
                            Logger.error("savePageBitmapToLocal.updatePageSuccess:isViewAttached false!");
                            view.showLoading();
                            view.showSaveSuccess();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        Logger.error("svePageEditFailed:svePageEditFailed: " + message);
                        if (isViewAttached()) {
                            Logger.error("savePageBitmapToLocal.updatePageFailed:isViewAttached false!");
                            view.showSaveFailed();
                        }
                    }
                });
    }

    /**
     * 保存截边坐标到页面配置
     *
     * @param targetPoints 保存的截边位置坐标
     */
    private void saveBorderInfo(Point[] targetPoints) {
        // A missing config is created and attached even when targetPoints is null or empty. Null
        // or empty points leave the stored border unchanged.
        if (page == null) {
            Logger.error("saveBorderInfo:page is null>error!");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
            page.setPageConfig(pageConfig);
        }
        if (targetPoints != null && targetPoints.length > 0) {
            try {
                // Arrays.asList wraps the caller's array rather than copying it. The same points
                // are also written into the border string that initData later parses.
                List<Point> points = Arrays.asList(targetPoints);
                pageConfig.setPointList(points);
                String border = PageConfig.appendPointListToString(points);
                pageConfig.setBorder(border);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Page getPage(int position) {
        // Returns null when the cache has no detail or the page list is empty. position is not
        // range-checked, so an index past the end throws from List.get.
        ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(pageIndex).getDocDetail();
        if (projectDocDetail == null) {
            return null;
        }
        if (!CollectionUtils.isNotEmpty(projectDocDetail.getPageList())) {
            return null;
        }
        return projectDocDetail.getPageList().get(position);
    }

    @Override
    public void initData(int pageIndex) {
        // If the page is missing or its start image file does not exist, nothing reaches the view
        // and sourceBitmap stays unset.
        if (page == null) {
            Logger.error("initData:page is null>error!");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        String path = page.judgeAndGetStartImgPath();
        if (!FileUtils.isFileExists(path)) {
            Logger.error("initData:filePath not exits! filePath=" + path);
            return;
        }
        sourceBitmap = PageRenderer.getBestBitmap(path);
        Point[] detectedPoints = null;
        // The flag is recomputed only when exactly four points are parsed. Otherwise
        // detectedPoints stays null and needsDetect keeps its previous value.
        if (pageConfig != null) {
            String border = pageConfig.getBorder();
            Logger.debug("start:border=" + border);
            List<Point> points = CropModel.parseBorderPoints(border);
            if (CollectionUtils.isNotEmpty(points) && points.size() == 4) {
                detectedPoints = points.toArray(new Point[points.size()]);
                needsDetect = !isBorderValid(detectedPoints);
            }
        }
        // Passes the method's pageIndex argument, not the field.
        view.showImage(sourceBitmap, detectedPoints, needsDetect, pageIndex);
    }

    /**
     * 更新边框坐标
     * @param detectedPoints 边框
     */
    @Override
    public void updateBorder(Point[] detectedPoints) {
        // Applies the same rule as initData to a manual edit. For example, dragging a corner
        // inward from a full-image frame turns needsDetect on.
        needsDetect = !isBorderValid(detectedPoints);
        if (isViewAttached()) {
            view.setDetecting(needsDetect);
        }
    }

    /**
     * 开启检测边框
     */
    @Override
    public void clickDetect() {
        // Taps are ignored while a detection is running.
        if (scanning) {
            Logger.debug("clickDetectButton:isScaning = true!!!");
            return;
        }
        // When detection is already on, a tap turns it off and clears the drawn border without
        // scanning.
        if (needsDetect) {
            needsDetect = false;
            if (isViewAttached()) {
                view.setDetecting(needsDetect);
                view.showBorder(null, needsDetect);
            }
        } else {
            //检测完成之前不再重复触发检测
            scanning = true;
            // Corner detection runs on the background executor. The continuation runs on the UI
            // thread, where it can touch the view and clear scanning.
            Task.call(new Callable<Point[]>() {
                @Override
                public Point[] call() {
                    return DocumentScanner.detectDefaultCorners(sourceBitmap);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Point[], Object>() {

                @Override
                public Object then(Task<Point[]> task) {
                    Point[] newPoints = task.getResult();
                    // Exactly four corners turn detection on and are drawn. A null result or any
                    // other count turns it off, and that result is passed to showBorder as it is.
                    if (newPoints == null || newPoints.length != 4) {
                        needsDetect = false;
                    } else {
                        needsDetect = true;
                    }
                    if (isViewAttached()) {
                        view.setDetecting(needsDetect);
                        view.showBorder(newPoints, needsDetect);
                    }
                    // Cleared only after the result is handled, so any tap before this point hits
                    // the early return.
                    scanning = false;
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 显式保存时触发，获取预览图后落盘保存
     */
    @Override
    public void savePageBitmap(final Point[] targetPoints) {
        this.view.showErrorMessage("");
        // getPreviewBitmap runs off the UI thread. Saving, rotating and filtering then run on the
        // UI thread inside the continuation.
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return view.getPreviewBitmap();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {

            @Override
            public Object then(Task<Bitmap> task) {
                // A failed capture reports a save failure and writes nothing.
                if (task.isFaulted()) {
                    Logger.error("savePageBitmap:getPreviewBitmap failed: " + task.getError());
                    if (isViewAttached()) {
                        view.showSaveFailed();
                    }
                    return null;
                }
                Bitmap editedBitmap = task.getResult();
                savePageBitmapToLocal(editedBitmap, targetPoints);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
