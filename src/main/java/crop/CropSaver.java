/*
 * Saves a batch of page crop edits one page at a time. saveMultiCropData merges new results with
 * any pages still queued and orders them by distance from a centre page. A worker on the
 * create-page executor then drains the queue, taking each page through crop, colour filter, drawn
 * objects, watermark and rotation before writing its files and config. The queue, the running flag
 * and the singleton are static, and the queue is swapped or advanced under the CropSaver.class
 * lock. Progress, first-page success and completion are reported on the UI thread through
 * CropCallback, SaveCropCallback and EventBus.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilter;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.colorfilter.PageRenderer;
import app.export.picture.WaterMarkCreator;
import app.file.BitmapUtils;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.image3.BitmapSaver;
import app.image3.PageConfigUtils;
import app.image3.PageUtils;
import app.scanner2.DocumentScanner;
import app.wrapper.PageModeBox;
import app.wrapper.ProjectDocWithIndex;
import org.greenrobot.eventbus.EventBus;
import executor.ExecutorManager;
import logging.Logger;
import bolts.Task;
import bolts.Continuation;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CropSaver {
    /**
     * Pages waiting to be saved, keyed by page id, in the order they will be saved. A new request
     * replaces the map wholesale under the class lock. The worker removes each entry as it takes
     * it, so a page being saved is tracked by currentPageId instead.
     */
    private static LinkedHashMap<String, CropResult> pendingCrops = new LinkedHashMap<>();
    private CropCallback callback;
    /**
     * Id of the page currently being rendered, null between pages; lets isPending and
     * hasNoPendingCrops count a page that has already left pendingCrops.
     */
    private String currentPageId = null;
    /**
     * Cleared by a new saveMultiCropData call so a worker already looping stops at its next check;
     * each worker sets it back to true when it starts.
     */
    private static volatile boolean running = false;
    private int savedCount;
    /**
     * Queue size right after the latest merge; progress is reported against it.
     */
    private volatile int totalCount;
    private static volatile CropSaver instance;
    /**
     * Renders one page from its start image and writes content, result, thumbnail and config
     * files. Returns early, writing nothing, when the project, result or page is null, when the
     * start image path is empty or missing on disk, or when the page has no config.
     */
    private void saveOneCropData(Context context, ProjectDocDetail project, CropResult cropResult) {
        if (project == null || cropResult == null || cropResult.getPage() == null) {
            Logger.error("saveOneCropData:data error!");
            return;
        }
        Page page = cropResult.getPage();
        PageConfig pageConfig = page.getPageConfig();

        String imgPath = page.judgeAndGetStartImgPath();
        if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists() || pageConfig == null) {
            Logger.error("saveOneCropData:originPath is null>error!");
            return;
        }

        // A non-positive filter scale falls back to 0.4 before the crop points are passed through
        // PageConfig.transScaleCropPointsToOrigin.
        float scale = pageConfig.getFilterScale() > 0 ? pageConfig.getFilterScale() : 0.4f;
        Bitmap srcBitmap = PageRenderer.getBestBitmap(imgPath);
        String colorFilter = pageConfig.getFilter();
        float quality = BitmapSaver.getJpegQuality();
        Point[] points = cropResult.getPoints();

        // Crop and border are updated only for exactly four corners; otherwise the whole source
        // image is kept. A failure while storing the point list is printed and ignored, so the
        // cropped bitmap is still saved.
        if (points != null && points.length == 4) {
            points = this.scalePointsToOrigin(points, scale);
            srcBitmap = DocumentScanner.cropBitmap(srcBitmap, points);
            try {
                List pointList = Arrays.asList(points);
                pageConfig.setPointList(pointList);
                pageConfig.setBorder(PageConfig.appendPointListToString(pointList));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The unfiltered crop goes to the content path; the filtered, decorated and rotated
        // version is written to the result path below.
        pageConfig.setContentType(0);
        BitmapSaver.saveBitmap(srcBitmap, page.getContentFilePath(), quality);

        File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), project.getIdentifier(), page.getPageId());
        Bitmap filteredBitmap = ColorFilter.filterByName(srcBitmap, context, colorFilter, false);
        PageRenderer.drawObjects(filteredBitmap, pageConfig, pageDir, false);

        WaterMarkCreator watermarkCreator = new WaterMarkCreator();
        Bitmap resultBitmap = watermarkCreator.createWaterMark(filteredBitmap, pageConfig.getWaterMark(), true);

        // computeRotateToAngle returns 1 to 360, e.g. rotation 90 gives 270 and rotation 0 gives
        // 360, and the value is stored in the config.
        int rotateAngle = cropResult.computeRotateToAngle();
        if (rotateAngle < 0) {
            rotateAngle += 360;
        }
        pageConfig.setAngleToRotate(rotateAngle);

        // The rotation applied to the bitmap is read from the page's config when one is attached,
        // falling back to the computed angle; only a positive value rotates.
        int currentRotation = rotateAngle;
        if (page.getPageConfig() != null) {
            currentRotation = page.getPageConfig().getRotateToAngle();
        }

        Logger.error("saveOneCropData:angle=" + currentRotation + " rotate=" + pageConfig.getRotate());

        if (currentRotation > 0) {
            resultBitmap = BitmapUtils.rotate(currentRotation, resultBitmap, Bitmap.Config.RGB_565);
        }

        // The saved result is always ARGB_8888; a bitmap in any other config, such as after the
        // RGB_565 rotation, is copied first.
        Bitmap finalBitmap = resultBitmap;
        if (!Bitmap.Config.ARGB_8888.equals(resultBitmap.getConfig())) {
            finalBitmap = BitmapUtils.copy(resultBitmap, Bitmap.Config.ARGB_8888);
        }
        BitmapSaver.saveBitmap(finalBitmap, page.getResultFilePath(), quality);

        final Bitmap thumbnailSource = finalBitmap;
        // The thumbnail is written on a background task that is not awaited, so it may finish
        // after the config is saved and this method returns.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                PageUtils.saveThumbnail(context, page.getPreviewFilePath(), thumbnailSource);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        // The config is saved last, with the rebuild flag set, after both images are on disk.
        pageConfig.setTranslate_rebuild(true);
        PageConfigUtils.savePageConfig(page.getConfigFilePath(), pageConfig);
    }

    /**
     * Orders by ascending distance from the centre page. Collections.sort is stable, so ties keep
     * list order: new results first, in the map's iteration order, then pages carried over from
     * the old queue. E.g. centre 5 with pages 3, 5, 8 gives distances 2, 0, 3 and save order 5, 3,
     * 8.
     */
    private void sortByDistance(LinkedList<CropResult> sortedList) {
        Collections.sort(sortedList, new Comparator<CropResult>() {
            @Override
            public int compare(CropResult leftCropResult, CropResult rightCropResult) {
                int leftDistance = leftCropResult.getDistance();
                int rightDistance = rightCropResult.getDistance();
                if(leftDistance > rightDistance) {
                    return 1;
                }
                if(leftDistance < rightDistance) {
                    return -1;
                }
                return 0;
            }
        });
    }

    private Point[] scalePointsToOrigin(Point[] sourcePoints, float scale) {
        return PageConfig.transScaleCropPointsToOrigin(sourcePoints, scale);
    }

    /**
     * Reports completion on the UI thread; with no callback it only logs.
     */
    private void notifyFinished() {
        if (this.callback == null) {
            Logger.error("callSaveCropDataFinished:mSaveCropDataFinishedCallback is null error!");
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                callback.onFinished();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private CropSaver(CropCallback cropCallback) {
        this.callback = cropCallback;
    }

    /**
     * Created once; the callback passed to the first call is the one kept, and later arguments are
     * ignored.
     */
    public static CropSaver getInstance(CropCallback cropCallback) {
        if (instance == null) {
            synchronized(CropSaver.class) {
                if (instance == null) {
                    CropSaver.instance = new CropSaver(cropCallback);
                }
            }
        }
        return instance;
    }

    /**
     * Posts the project update event from the UI thread once the queue has been rebuilt, before
     * any page is saved.
     */
    private void postProjectUpdated(final ProjectDocDetail project) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                EventBus.getDefault().post(new ProjectDocWithIndex(10015, project));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on the UI thread, so savedCount is taken when the task runs: pages still queued at that
     * moment are subtracted from totalCount. E.g. 5 in total with 3 left gives progress 2 of 5.
     */
    private void notifyOnePageSaved(String pageKey, final Page page) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                savedCount = totalCount - pendingCrops.size();
                callback.onProgress(savedCount, totalCount);
                EventBus.getDefault().post(new PageModeBox(page, 3));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs the caller's success callback on the UI thread; a null callback is only logged.
     */
    private void notifySaveMultiCropCallback(SaveCropCallback callback) {
        if (callback == null) {
            Logger.error("saveMultiCropCallback:saveCropCallback is null error!");
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                callback.onSuccess();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * True only when nothing is queued and no page is mid-save.
     */
    public boolean hasNoPendingCrops() {
        return pendingCrops.isEmpty() && TextUtils.isEmpty(currentPageId);
    }

    /**
     * True if the page is queued or is the one being saved right now; an empty or null id is never
     * pending.
     */
    public boolean isPending(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return false;
        }
        boolean isPending = pendingCrops.size() > 0 && pendingCrops.containsKey(pageId);
        return isPending || pageId.equals(currentPageId);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSavedCount() {
        return savedCount;
    }

    /**
     * Queues crop results given by page index and starts saving. An empty or null map calls
     * saveCropCallback at once, and a null project or context returns with no callback. Otherwise
     * the callback fires after the first page is saved, not after all of them.
     */
    public void saveMultiCropData(final Context context, final ProjectDocDetail project, int centerPageIndex, final Map<Integer, CropResult> cropDataMap, final SaveCropCallback saveCropCallback) {
        if(cropDataMap == null || cropDataMap.size() == 0) {
            Logger.debug("saveMultiCropData:cropDataMap is empty!");
            notifySaveMultiCropCallback(saveCropCallback);
            return;
        }
        Logger.error("saveMultiCropData:receive data size=" + cropDataMap.size());
        if (project == null || context == null) {
            Logger.error("saveMultiCropData:projectDocDetail or context is null!");
            return;
        }
        // Signals any worker from an earlier request to stop; the entries it has not yet taken
        // stay in pendingCrops and are merged below.
        if(CropSaver.running) {
            CropSaver.running = false;
        }

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                List<Page> pageList = project.getPageList();
                LinkedList<CropResult> cropResultList = new LinkedList<>();
                synchronized (CropSaver.class) {
                // Snapshot of pages still queued from an earlier request; any page that also
                // appears in the new map is dropped from it, so the new result replaces the old
                // one.
                Map<String, CropResult> currentPendingCrops = null;
                if(pendingCrops.size() > 0) {
                    currentPendingCrops = new HashMap<String, CropResult>();
                    currentPendingCrops.putAll(pendingCrops);
                }
                for(Map.Entry<Integer, CropResult> entry : cropDataMap.entrySet()) {
                    int pageIndex = entry.getKey();
                    // Indexes outside the project's page list and null results are skipped.
                    if(!CollectionUtils.isValidIndex(pageIndex, pageList)) {
                        continue;
                    }
                    CropResult cropResult = entry.getValue();
                    if(cropResult == null) {
                        continue;
                    }
                    Page page = pageList.get(pageIndex);
                    cropResult.setPageId(page.getPageId());
                    // Distance is the index gap from the centre page, e.g. centre 4 and index 7
                    // give 3.
                    int distance = Math.abs(centerPageIndex - pageIndex);
                    cropResult.setDistance(distance);
                    cropResult.setPage(page);
                    cropResultList.add(cropResult);
                    if(currentPendingCrops != null) {
                        currentPendingCrops.remove(cropResult.getPageId());
                    }
                }
                if(currentPendingCrops != null) {
                    cropResultList.addAll(currentPendingCrops.values());
                }
                // A non-empty queue is swapped for a fresh map so an older worker, which compares
                // its map by identity, sees the change and exits.
                if(pendingCrops.size() > 0) {
                    pendingCrops = new LinkedHashMap<>();
                }
                sortByDistance(cropResultList);
                for(int i = 0, size = cropResultList.size(); i < size; i++) {
                    CropResult cropResult = cropResultList.get(i);
                    pendingCrops.put(cropResult.getPageId(), cropResult);
                }
                // totalCount covers both new and carried-over pages.
                totalCount = pendingCrops.size();
                }
                postProjectUpdated(project);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> runTask) {
                int count = 0;
                // Marks this worker as the active one; a later request clears the flag again.
                CropSaver.running = true;
                LinkedHashMap<String, CropResult> dealData = pendingCrops;
                Logger.error("saveMultiCropData:deal data size=" + dealData.size());
                Iterator<Map.Entry<String, CropResult>> iterator = dealData.entrySet().iterator();
                while(iterator.hasNext()) {
                    // Before taking each page, the loop checks the stop flag and then, under the
                    // lock, that the queue has not been swapped.
                    if(!CropSaver.running) {
                        Logger.error("saveMultiCropData:break in start!");
                        return null;
                    }
                    Map.Entry<String, CropResult> entry;
                    String pageId;
                    synchronized (CropSaver.class) {
                    if(dealData != pendingCrops) {
                        Logger.error("saveMultiCropData:break in start!");
                        return null;
                    }
                    entry = iterator.next();
                    pageId = entry.getKey();
                    // Taking the entry, marking it current and removing it all happen under the
                    // lock, so a merge copying the queue cannot run between these steps.
                    CropSaver.this.currentPageId = pageId;

                    iterator.remove();
                    }
                    CropResult cropResult = entry.getValue();

                    // Rendering happens outside the lock so a new request can merge into the queue
                    // meanwhile.
                    saveOneCropData(context, project, cropResult);

                    count++;
                    // The caller's success callback fires once, after the first saved page.
                    if(count == 1) {
                        notifySaveMultiCropCallback(saveCropCallback);
                    }
                    // Cleared before progress is posted, so the saved page no longer counts as
                    // pending.
                    CropSaver.this.currentPageId = null;
                    notifyOnePageSaved(pageId, cropResult.getPage());
                    if(!CropSaver.running) {
                        Logger.error("saveMultiCropData:break in end!");
                        return null;
                    }
                }
                // Completion is reported only when the queue has been drained without being
                // stopped or swapped.
                notifyFinished();
                return null;
            }
        }, ExecutorManager.getCreatePageExecutor());
    }
}
