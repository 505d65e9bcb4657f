/*
 * Drives the crop screen. start() sets up the controls from the entry mode and flow type, then
 * loads the current page's filter-scaled image and saved border into the view. Detect runs corner
 * detection in the background and draws the result on the UI thread. Confirm calls
 * cropOriginalAsync, which crops the original file in the background; CropBitmapCallback and
 * SaveBitmapTask then call savePageBitmap to rotate, filter and store the page, and the given
 * runnable runs only after a successful save. The bitmap, isIrregular and isDetecting fields are
 * shared between these paths, and scaled points are converted to original-image coordinates before
 * cropping or saving.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.blankj.utilcode.util.FileUtils;
import com.ixvimex.localsmartcropper.LocalCropImageView;
import com.ellevik.scannerhd.cloud.synccloud.ManualCropPageSyncTask;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilter;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.docs.callback.DetailNameCallback;
import app.docs.callback.DetailSaveCallback;
import app.export.ProjectRepository;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.image3.ProjectDocHandler;
import app.colorfilter.PageRenderer;
import app.pageedit.PageStateContract;
import app.pagination.PageModel;
import app.scan.capture.CaptureModeManager;
import app.scanner2.DocumentScanner;
import app.cloud.api.CloudSwitchApi;
import app.wrapper.CropFinishedEvent;
import app.wrapper.NameBox;
import app.wrapper.PreCropSuccessEvent;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import filter.ColorFilterTable;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;
import cropevent.CropContinueEvent;
import network.NetworkUtils2;
import ui.ProjectEditCache;
import org.greenrobot.eventbus.EventBus;
import user.UserManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CropPresenterImpl extends BasePresenter<CropView>
        implements CropPresenter {

    private static final String TAG = "df.d";

    private final CropModel cropData;

    /**
     * Filter-scaled image loaded by showPage; isRectangle and detection read it, so it stays null
     * until a page has been shown.
     */
    private Bitmap bitmap;
    /**
     * Passed to CropModel; only value 0 lets a crop save the page, post CropFinishedEvent and
     * navigate.
     */
    int editType = 0;
    /**
     * 是否为不规则边框
     */
    private volatile boolean isIrregular = false;
    /**
     * 是否手动触发过拖动事件
     */
    private boolean isManual = false;

    /**
     * Blocks a second detection while one is running; it is set before the background call and
     * cleared in the UI-thread continuation.
     */
    private volatile boolean isDetecting = false;

    /**
     * 1 hides detect and makes onCropDone post CropContinueEvent; 0 lets onBack finish the screen.
     */
    private int entryMode = -1;

    /**
     * Scene 7 and scene 4 each show their own drag tip, and the value also labels the page-shown
     * analytics event.
     */
    private int scene = 0; //扫描模式

    private CaptureModeManager borderDetector = null;

    /**
     * 0 shows confirm and enables adjusting; any other value switches to the edit button or manual
     * mode.
     */
    private final int flowType;

    public CropPresenterImpl(CropView cropView, int editType, int entry, int mode, int flowType) {
        super(cropView);
        this.editType = editType;
        cropData = new CropModel(editType);
        this.entryMode = entry;
        this.scene = mode;
        borderDetector = new CaptureModeManager(mode);
        this.flowType = flowType;
    }

    /**
     * The subtraction inside the call updates the local too, so the model and the view get the
     * same value: a loaded -270 becomes -360.
     */
    private void rotateCropLeft() {
        int angle = cropData.getAngle();
        cropData.setAngle(angle -= 90);
        if (isViewAttached()) {
            view.setRotation(angle);
        }
    }

    // 边框是否与整张图片重合（容差 1 像素）
    private boolean isRectangle(Point[] points) {
        // Null or a count other than four counts as a full-image border, so such points never mark
        // the border irregular.
        if (points == null || points.length != 4) {
            return true;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Points 0 and 2 and points 1 and 3 are treated as opposite corners. On a 1000x800 bitmap,
        // the points (0,0), (1000,0), (1000,800), (0,800) give 1000 and 800 for both diagonals, so
        // the method returns true.
        int scaledW = Math.abs(points[2].x - points[0].x);
        int scaledH = Math.abs(points[2].y - points[0].y);
        int scaledW2 = Math.abs(points[3].x - points[1].x);
        int scaledH2 = Math.abs(points[3].y - points[1].y);


        if (Math.abs(scaledH - height) > 1) {
            return false;
        }
        if (Math.abs(scaledH2 - scaledH) > 1) {
            return false;
        }
        if (Math.abs(width - scaledW) > 1) {
            return false;
        }
        if (Math.abs(scaledW - scaledW2) > 1) {
            return false;
        }
        return true;
    }

    private void showPage(Page page) {
        // The error text is cleared before any check, so a null page still resets the message.
        view.showErrorMessage("");
        if (page == null) {
            Logger.error(TAG, "initData:page is null>error!");
            return;
        }

        if (!isViewAttached())
            return;

        PageConfig pageConfig = page.getPageConfig();
        String filePath = page.getFilterScaleFilePath();

        Logger.debug(TAG, "file path: " + filePath);
        // Stops unless FileUtils.isFileExists accepts the path and the repository still reports pending page files.
        if (!(FileUtils.isFileExists(filePath) && ProjectRepository.getInstance().hasPendingPageFiles())) {
            Logger.error(TAG, "initData:filePath not exits! filePath=" + filePath);
            return;
        }

        File file = new File(filePath);

        Logger.debug(TAG, " init file path exits: " + file.length());
        bitmap = PageRenderer.getBestBitmap(filePath);
        // Decoding gets one retry after 200 ms; the bitmap can still be null after it, and later
        // steps allow for that.
        if (bitmap == null) {
            Logger.error(TAG, ": bit map is null ");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked, which ends showPage.
                throw new RuntimeException(e);
            }
            bitmap = PageRenderer.getBestBitmap(filePath);
        }
        Logger.debug(TAG, " : bitmap :" + bitmap);
        Point[] defaultPoints = null;
        if (pageConfig != null) {
            String borderStr = pageConfig.getBorder();
            Logger.debug(TAG, "start:border=" + borderStr + " point:" + pageConfig.getPointList());
            List<Point> pointList = CropModel.parseBorderPoints(borderStr);
            // A saved border is used only when it parses to exactly four points; otherwise the
            // view gets null points.
            if (CollectionUtils.isNotEmpty(pointList) && pointList.size() == 4) {
                Point[] srcPoints = pointList.toArray(new Point[pointList.size()]);
                // Saved borders are in original-image coordinates and are scaled here so that they
                // fit the displayed filter-scaled bitmap.
                defaultPoints = PageConfig.transOriginCropPointsToScale(srcPoints, pageConfig.getFilterScale());
                isIrregular = bitmap != null && !isRectangle(defaultPoints);
            }
        }
        Logger.debug(TAG, " before init crop view: ");
        view.showCropImage(bitmap,defaultPoints,isIrregular);
        view.showLoading();
        Context context = view.getHostActivity();

        // The tip lookups need the host Activity's resources, so no tip is shown without one.
        if (scene == 7 && context != null) {
            String opInfo = context.getResources().getString(R.string.drag_to_adjust_translate_area);
            view.showTip(opInfo);
        }

        if (scene == 4 && context != null) {
            String opInfo = context.getResources().getString(R.string.drag_to_adjust_detect_area);
            view.showTip(opInfo);
        }
    }

    /**
     * With entryMode 1 detect and edit are hidden and confirm is shown, and flowType 0 enables
     * adjusting while any other value turns on manual mode. Every other entry mode shows detect,
     * enables adjusting, and shows confirm for flowType 0 or edit otherwise.
     */
    private void configureViewByMode() {
        if (entryMode == 1) {
            view.setDetectVisible(false);
            view.setConfirmVisible(true);
            view.setEditVisible(false);
            view.setAdjustEnabled(flowType == 0);
            view.setManualMode(flowType != 0);
            return;
        }
        view.setDetectVisible(true);
        view.setConfirmVisible(flowType == 0);
        view.setEditVisible(flowType != 0);
        view.setAdjustEnabled(true);
        view.setManualMode(false);
    }

    private Task<Object> cropOriginalAsync(Point[] dstPoints, Runnable afterUpdate) {
        view.showErrorMessage("");
        // Returns null when there is no current page or its original file is missing;
        // CropBitmapCallback then saves nothing and the runnable never runs.
        return Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Page curPage = cropData.getCurrentPage();
                if (curPage == null) {
                    return null;
                }

                String rawFilePath = curPage.getOriginFilePath();
                if (!FileUtils.isFileExists(rawFilePath)) {
                    return null;
                }

                Bitmap srcBitmap = PageRenderer.getBestBitmap(rawFilePath);
                // The points are mapped from display scale to original coordinates and clamped to
                // the original bitmap's bounds before cropping.
                float scale = cropData.getFilterScale();
                Point[] tgtPoints = PageConfig.transScaleCropPointsToOrigin(dstPoints, scale);
                DocumentScanner.restrictPoints(tgtPoints, srcBitmap.getWidth(), srcBitmap.getHeight());
                Bitmap tgtBitmap = DocumentScanner.cropBitmap(srcBitmap, tgtPoints);
                srcBitmap.recycle();
                return tgtBitmap;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new CropBitmapCallback(this, dstPoints, afterUpdate), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on the background executor through SaveBitmapTask. It writes the border and rotation
     * into the page config, rotates and filters the cropped bitmap, and hands both versions to the
     * repository.
     */
    final void savePageBitmap(Bitmap bitmap, Point[] points, Runnable afterSave) {
        ProjectDocDetail projectDocDetail = cropData.getProjectDocDetail();
        if (projectDocDetail == null) {
            Logger.error(TAG, "savePageBitmapToLocal:projectDocDetail is null>error!");
            return;
        }

        float scaleFilter = cropData.getFilterScale();
        // The -1 sentinel means there is no page config; nothing is saved and afterSave never
        // runs.
        if (scaleFilter == -1) {
            return;
        }

        // Points are stored in original coordinates, the same form that showPage scales back down
        // for display.
        points = PageConfig.transScaleCropPointsToOrigin(points, scaleFilter);
        cropData.saveBorderInfo(points);

        Page page = cropData.getCurrentPage();
        if (page == null) {
            Logger.error(TAG, "savePageBitmapToLocal:page is null>error!");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.error(TAG, "savePageBitmapToLocal:pageConfig is null>error!");
            return;
        }
        pageConfig.setCropType("manual");
        int angleRotateTo = 0;
        if (page.getPageConfig() != null) {
            angleRotateTo = page.getPageConfig().getRotateToAngle();
        }
        // The stored rotation and the working angle are combined, and the config is updated only
        // when the result differs.
        int newAngle = PageConfig.calcAngleByRotate(angleRotateTo, cropData.getAngle());
        if (angleRotateTo != newAngle) {
            angleRotateTo = newAngle;
            pageConfig.setAngleToRotate(newAngle);
        }

        Logger.error(TAG, "executeColorFilter:angle=" + angleRotateTo);

        Bitmap target = bitmap;
        // Only positive angles cause a rotation; 0 and negative results leave the cropped bitmap
        // as it is.
        if (angleRotateTo > 0) {
            target = BitmapUtils.rotate(angleRotateTo, bitmap, Bitmap.Config.ARGB_8888);
        }
        // The page's filter applies, with ColorFilterTable.defaultFilter as the fallback; NONE
        // leaves target unfiltered.
        ColorFilterTypeEnum filterType = ColorFilterTypeEnum.getEnum(pageConfig.getFilter(), ColorFilterTable.defaultFilter);
        if (filterType != ColorFilterTypeEnum.NONE) {
            Bitmap temp = target;
            target = ColorFilter.filter(temp, filterType, view.getHostActivity());
        }
        // The unrotated crop and the processed target are both passed, along with the updated
        // config.
        ProjectRepository.getInstance().updatePageInProject(
                10002,
                view.getHostActivity(),
                cropData.getProjectDocDetail(),
                page,
                bitmap,
                target,
                pageConfig,
                new DetailNameCallback() {
                    @Override
                    public void onDetailSaved(ProjectDocDetail projectDocDetail) {
                        Logger.error(TAG, "savePageBitmapToLocal:savePageEditSuccess!!");
                        if (!isViewAttached()) {
                            Logger.error(TAG, "savePageBitmapToLocal.updatePageSuccess:isViewAttached false!");
                            return;
                        }
                        view.showLoading();
                        if (afterSave != null) {
                            afterSave.run();
                        }
                    }

                    @Override
                    public void onMessage(String content) {
                        Logger.error(TAG, "svePageEditFailed:svePageEditFailed: " + content);
                        if (!isViewAttached()) {
                            Logger.error(TAG, "savePageBitmapToLocal.updatePageFailed:isViewAttached false!");
                            return;
                        }
                        view.showLoading();
                        if (editType == 0) {
                            EventBus.getDefault().post(new CropFinishedEvent());
                            if (isViewAttached()) {
                                view.navigateNext();
                            }
                        }
                    }
                });
    }

    @Override
    public void onCropViewReady(LocalCropImageView cropImageView) {
        if (cropData.isPageSaved()) {
            return;
        }

        if (cropImageView == null)
            return;

        rotateCropLeft();
    }

    @Override
    public void saveAllPages() {
        final Page page = cropData.getCurrentPage();
        if (page == null) {
            Logger.error(TAG, ": operatePage null");
            return;
        }
        String pageId = page.getPageId();
        ProjectRepository.getInstance().removePage(10018,
                view.getHostActivity(),
                cropData.getProjectDocDetail(),
                pageId,
                new DetailSaveCallback() {
                    @Override
                    public void onDetailSaved(ProjectDocDetail projectDocDetail, PageModel<BaseScannerPojo, String> pages) {
                        if (!ProjectDocHandler.isPreEditId(projectDocDetail.getIdentifier())) {
                            EventBus.getDefault().post(new NameBox(projectDocDetail.getIdentifier()));
                        }
                        PageStateContract editManager = ProjectEditCache.getEditHandler(editType);
                        if (editManager == null) {
                            return;
                        }
                        editManager.clearPage();
                        if (isViewAttached()) {
                            view.onMultiPageSaved();
                        }
                    }

                    @Override
                    public void onFailed(String content) {
                        Logger.debug(TAG, "saveOpterate multiPageSaveFailed " + content);
                        if (isViewAttached()) {
                            view.onMultiPageSaveFailed();
                        }
                    }
                });
    }

    @Override
    public void onCropDone() {
        if (entryMode == 1) {
            EventBus.getDefault().post(new CropContinueEvent());
        }
    }

    @Override
    public void onBorderDragEnd(Point[] points) {
        Logger.debug(TAG, "onDragFinish: ");
        isIrregular = false; // reset border validity
        isManual = true;
        if (isViewAttached()) {
            view.setBorderValid(isIrregular);
        }
    }

    @Override
    public void onPageLoaded(Page page) {
        showPage(page);
    }

    @Override
    public void trackCropPageShown() {
        Map<String, Object> attributes = new HashMap<>(1);
        attributes.put("mode", ReportLabels.scanType(scene));

        Analytics.trackEvent("scannerHD_psc_capCrop", attributes);
    }

    @Override
    public void cropAndSave(final Point[] points) {
        cropOriginalAsync(points, new Runnable() {
            @Override
            public void run() {
                if (editType == 0) {
                    EventBus.getDefault().post(new CropFinishedEvent());
                    if (isViewAttached() && view.getHostActivity() != null) {
                        view.navigateNext();
                        EventBus.getDefault().post(new PreCropSuccessEvent());
                    }
                }
            }
        });
    }

    final void trackNextStep() {
        Map<String, Object> attributes = new HashMap<>(1);
        attributes.put("status", isManual ? "manual" : "auto");

        Analytics.trackEvent("scannerHD_psc_capCrop_funcBar_nextStep", attributes);
    }

    /**
     * The page is read before the network and login checks, so the sync uses the id of the page
     * that was current when the call was made.
     */
    private void syncToCloud() {
        final Page page = cropData.getCurrentPage();
        if (page == null) {
            Logger.error(TAG, ": operatePage null");
            return;
        }
        // No sync starts when the network type is "None" or the user is not logged in.
        if ("None".equals(NetworkUtils2.getNetworkType(BaseApplication.getInstance()))) {
            ;
        } else if (UserManager.getInstance().isLoggedIn()) {
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    // The cloud switch is checked on the background thread, and the upload starts
                    // only when cropped-image upload is enabled.
                    if (CloudSwitchApi.isUploadCroppedImageEnabled()) {
                        new ManualCropPageSyncTask(BaseApplication.getInstance(), page.getPageId()).startSync(false);
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }

    @Override
    public void onDetectClick() {
        if (isDetecting) {
            Logger.debug(TAG, "clickDetectButton:isScaning = true!!!");
            return;
        }

        if (isIrregular) {
            isIrregular = false;
            if (isViewAttached()) {
                view.setBorderValid(isIrregular);
                view.showBorder(null, isIrregular);
            }
            return;
        }
        isDetecting = true;
        Task.call(new Callable<Point[]>() {
            @Override
            public Point[] call() {
                return DocumentScanner.detectDefaultCorners(bitmap);
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Point[], Object>() {
                    @Override
                    public Object then(Task<Point[]> task) {
                        Point[] tgtPoints = task.getResult();

                        // Only a four-corner result counts as a detected border; any other result
                        // shows the border as not valid.
                        if (tgtPoints != null && tgtPoints.length == 4) {
                            isIrregular = true;
                        } else {
                            isIrregular = false;
                        }

                        if (isViewAttached()) {
                            view.setBorderValid(isIrregular);
                            view.showBorder(tgtPoints, isIrregular);
                        }
                        isDetecting = false;
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void start() {
        configureViewByMode();
        Page page = cropData.getCurrentPage();
        if (page != null) {
            showPage(page);
        }
    }

    @Override
    public void cropAndSync(Point[] points) {
        // Works like cropAndSave, but the runnable also starts the cloud sync and posts no
        // PreCropSuccessEvent.
        cropOriginalAsync(points,
                new Runnable() {
                    @Override
                    public void run() {
                        // Called from the crop callback, so the sync begins only after the cropped
                        // page is saved.
                        syncToCloud();
                        if (editType == 0) {
                            EventBus.getDefault().post(new CropFinishedEvent());
                            view.navigateNext();
                        }
                    }
                });
    }

    @Override
    public void onBack() {
        // Only entry mode 0 closes the screen; in any other mode back does nothing here.
        if (entryMode == 0)
            view.finishCrop();
    }
}
