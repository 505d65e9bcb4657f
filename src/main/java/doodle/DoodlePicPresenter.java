/*
 * Drives an image editing screen for a merged ID card picture. It keeps the pen, highlight and
 * shape tool flags, renders text watermarks over the merged bitmap, inserts and deletes saved
 * signatures behind a VIP check, and saves the drawing into the project. Store reads and writes,
 * bitmap loading and watermark rendering run through Task.call on the background executor, and
 * their results reach the view on the UI thread executor. The PageHolder is the shared state:
 * createDoodlePic stores the merged bitmap in it, and refreshWaterMark, getMergedBitmap and the
 * save path read it back. start resets the tools and loads the lists, while startOcr builds the
 * picture only when editMode is 4.
 */
package doodle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import com.ellevik.scannerhd.scanner.vp.batchcrop.BatchCropActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.scanner.vp.signature.add.AddSignatureActivity;

import analytics.labels.AnalysisManager;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.docs.callback.NameDetailCallback;
import app.export.ProjectRepository;
import app.export.picture.IdCardRepository;
import app.export.picture.WaterMarkCreator;
import app.file.BitmapUtils;
import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.FileUtils2;
import app.file.NumberParseUtil;
import app.file.StringUtils;
import app.guide.HelpMessage;
import app.guide.HelpMessageBuilder;
import app.guide.HelpMessageManager;
import app.image.ImageProcessor;
import app.image3.PageUtils;
import app.pagination.PageModel;
import app.signature.SignatureCache;
import ui.dialog.Toaster;
import watermark.storage.WatermarkStore;

import logging.Logger;

import mvp.BasePresenter;

import bolts.Task;
import bolts.Continuation;

import drawing.DoodleItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One instance serves one screen. source selects the PageHolder's edit handler and is also the
 * project value passed to saving and to batch crop.
 */
public class DoodlePicPresenter extends BasePresenter<DoodlePicView> implements DoodlePicPresenterContract {
    private String docName;
    int source;
    private PageHolder pageHolder;
    private List<Signature> signatures;
    private List<WaterMark> waterMarks;
    /**
     * Created lazily by ensureWaterMark on the first refreshWaterMark. While it is null, font size
     * and spacing changes only update the two defaults below.
     */
    private WaterMarkCreator waterMarkConfig;
    private IdCardRepository imageProcessor;
    /**
     * The constructor overwrites this value. isEditMode treats only 4 as edit mode, and that
     * decides whether startOcr builds the picture, whether saveDrawingInfo saves, and whether
     * start restores the page's watermark.
     */
    int editMode = 3;
    /**
     * The three tool flags are kept mutually exclusive by the toggle methods and are pushed to the
     * view by syncToolState.
     */
    private boolean penEnabled = false;
    private boolean highlightEnabled = false;
    private HelpMessageManager tipManager;
    private boolean shapeEnabled = false;
    /**
     * Used only until a watermark config exists. In that case setWaterMarkFontSize writes here,
     * and getFontSize returns this value.
     */
    private int defaultFontSize = 20;//默认文字大小
    /**
     * getTrackingSize returns this value. When no config exists, setWaterMarkSpacing stores only
     * its gap argument here.
     */
    private int defaultTrackingSize = 30;//默认文字水印间距大小

    /**
     * docName is read from the edit handler's detail once, at construction, and stays null if no
     * detail is found then. renameDocument does not update it.
     */
    public DoodlePicPresenter(DoodlePicView view, int source, int editMode) {
        super(view);
        this.source = source;
        pageHolder = new PageHolder(source);
        ProjectDocDetail docDetail = pageHolder.getProjectDocDetail();
        docName = docDetail == null ? null : docDetail.getFolderIdStr();
        this.editMode = editMode;
        imageProcessor = new IdCardRepository();
        tipManager = HelpMessageManager.getInstance();
    }


    /**
     * Reads the stored watermark list off the UI thread, then on the UI thread caches it and gives
     * the view both the list and the current default font size and tracking. A cancelled or
     * faulted load is only logged, so the view's list is left unchanged.
     */
    private void loadWaterMarkList() {
        Task.call(new Callable<List<WaterMark>>() {
            @Override
            public List<WaterMark> call() {
                return WatermarkStore.getWatermarkList();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<WaterMark>, Void>() {
            @Override
            public Void then(Task<List<WaterMark>> t) {
                if (t.isCancelled() || t.isFaulted()) {
                    Logger.error("getSignatureList failed error=" + ExceptionUtils.getStackTraceString(t.getError()));
                    return null;
                }
                // The result is dropped if the view detached while the store was being read.
                if (isViewAttached()) {
                    waterMarks = t.getResult();
                    view.setWaterMarkList(waterMarks);
                    view.setCanvasSize(defaultFontSize, defaultTrackingSize);
                }
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Asks IdCardRepository to build the merged picture and reacts through the ImageProcessor
     * callbacks. scale re-renders the current watermark and returns the bitmap unchanged, blend
     * stores the result and builds the page, and release only calls showLoading.
     */
    private void createDoodlePic(final boolean isDrawing) {
        // Nothing happens when ProjectRepository reports no pending page files: no bitmap is
        // merged and the view gets no callback.
        if (!ProjectRepository.getInstance().hasPendingPageFiles()) {
            return;
        }
        imageProcessor.createIdCardPicture(view.getActivity15(),
                new ImageProcessor() {
                    @Override
                    public Bitmap scale(Bitmap idCardBmp, double scale) {
                        // Before any watermark has been rendered waterMarkConfig is null, so no
                        // re-render is started here.
                        if (waterMarkConfig != null) {
                            refreshWaterMark(waterMarkConfig.getWaterMark());
                        }
                        return idCardBmp;
                    }

                    @Override
                    public void blend(Bitmap mergedIdCardBmp, final Bitmap originIdCardBmp) {
                        Logger.debug("OcrDoodlePicPresenter", " createSuccess: thread: " + Thread.currentThread().getName());
                        // The merged bitmap is stored first because refreshWaterMark and
                        // getMergedBitmap read it from the holder.
                        pageHolder.setMergedIdCardOriginBmp(mergedIdCardBmp);
                        pageHolder.createIdCardPage(mergedIdCardBmp, originIdCardBmp);
                        // The view is updated through the UI thread executor, whichever thread
                        // blend is called on, as the debug log above records.
                        Task.call(new Callable<Void>() {
                            @Override
                            public Void call() {
                                if (view != null) {
                                    view.showLoading();
                                    // On first creation the view is told the outcome, where
                                    // success means a non-null original bitmap, with
                                    // finishOnSuccess set. Once the preview is showing, only the
                                    // displayed image is replaced.
                                    if (!view.isPreviewShown()) {
                                        view.onPictureCreated(originIdCardBmp != null , true);
                                    } else {
                                        view.showBitmap(originIdCardBmp);
                                    }
                                }

                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }

                    @Override
                    public void release() {
                        Logger.debug("OcrDoodlePicPresenter", " createSuccess: createFailed");
                        if (isViewAttached()) {
                            view.showLoading();
                        }

                    }
                });

    }

    /**
     * Hands the doodle items, merged bitmap and watermark to IdCardRepository to be saved under
     * this source and document. The callback calls showLoading on the name result and then passes
     * the saved detail to the view.
     */
    private void saveDrawing(List<DoodleItem> doodleItemList, Bitmap drawingBmp) {
        try {

            // Without a watermark config, a new blank WaterMark is passed instead of null.
            WaterMark waterMark = waterMarkConfig == null ? new WaterMark() : waterMarkConfig.getWaterMark();
            imageProcessor.saveIdCardToProject(
                    view.getActivity15(),
                    source,
                    pageHolder.getPage(),
                    docName,
                    drawingBmp,
                    waterMark,
                    doodleItemList,
                    new NameDetailCallback() {
                        @Override
                        public void onNameResult(String newIdString) {
                            if (isViewAttached()) {
                                view.showLoading();
                            }
                        }

                        @Override
                        public void onDetailResult(ProjectDocDetail docIdString, PageModel<BaseScannerPojo, String> presentationModel) {
                            view.onDocumentSaved(docIdString);
                        }
                    });

        } catch (Exception e) {
            // Any exception thrown while starting the save is printed and swallowed, so the view
            // receives neither callback.
            e.printStackTrace();
        }
    }


    private void syncToolState() {
        // Redo availability follows the pen flag.
        view.setRedoEnabled(penEnabled);
        view.setPenEnabled(penEnabled);
        view.setShapeChecked(shapeEnabled);
        view.setHighlightChecked(highlightEnabled);
    }

    private void showCropGuide() {
        // Registers the crop help overlay, anchored on the preview container, with the shared tip
        // manager.
        HelpMessage cropGuide = new HelpMessageBuilder(1, null, view.getPreviewContainer(), 11, 1)
                .setLayoutRes(R.layout.id_card_crop_mask_guide)
                .setImageRes(R.mipmap.user_help_id_card_crop).getHelper();
        tipManager.register(cropGuide);
        tipManager.disableOnShown();
    }

    private void reportWaterMarkDetail() {
        AnalysisManager.eventAction("detailWMark");
    }

    /**
     * Launches batch crop with page index 0 and the given crop index. onCropAreaTouch passes 0 for
     * the upper box and 1 for the lower box.
     */
    private void openBatchCrop(int index) {
        int pageIndex = 0;
        BatchCropActivity.start(
                view.getActivity15(),
                3, source, pageIndex,
                index, docName);
    }

    /**
     * Restores the watermark saved in the current page's config: the view removes it from its
     * display, and it is re-rendered over the merged bitmap. A missing page, config or watermark
     * ends the method after a log line.
     */
    private void initSelectedWaterMark() {
        Page page = pageHolder.getPage();
        if (page == null) {
            Logger.debug("OcrDoodlePicPresenter","init selected water mark error page == null.");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.debug("OcrDoodlePicPresenter","init selected watermark error page config == null.");
            return;
        }
        WaterMark waterMark = pageConfig.getWaterMark();
        if (waterMark == null) {
            Logger.warn("OcrDoodlePicPresenter","init selected water mark warn .water == null ;");
            return;
        }
        view.removeWaterMark(waterMark);
        refreshWaterMark(waterMark);
    }


    private void ensureWaterMark() {
        // Only refreshWaterMark calls this, so other methods see a null config until the first
        // refresh.
        if (waterMarkConfig == null) {
            waterMarkConfig = new WaterMarkCreator();
        }
    }

    /**
     * Counts the stored signatures in the background, then on the UI thread refuses with a toast
     * at five or more. Below five, the VIP state is refreshed: a VIP user reaches
     * AddSignatureActivity, while a non-VIP user or a failed lookup goes to the purchase screen.
     */
    @Override
    public void addSignature() {
        // 检测是否超出最大限制
        Task.call(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<Signature> signatureList = SignatureCache.loadSignatures();
                // A null list from the cache counts as zero signatures.
                return signatureList == null ? 0 : signatureList.size();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> t) {
                Integer signatureCount = t.getResult();
                // Example: with four saved signatures the count is 4, so the VIP check runs; with
                // five, only the toast is shown.
                if (signatureCount >= 5) {
                    view.showToast(view.getActivity15().getResources().getString(R.string.sign_more_than_max_count));
                } else {
                    new VipManager(new VipManager.VipStateListener() {
                        @Override
                        public void onVipLoadFailed() {
                            VipManager.openBuyVelreRix(view.getActivity15(), 18, "sign", "sign", true);
                        }

                        @Override
                        public void onVipLoaded(UserVipInfo userVipInfo) {
                            if (userVipInfo.isUserVip()) {
                                AddSignatureActivity.start(view.getActivity15());
                            } else {
                                VipManager.openBuyVelreRix(view.getActivity15(), 18, "sign", "sign", true);
                            }
                        }
                    }).refreshVipSilently();

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * When a watermark config exists, the gap and line size go into its current watermark as
     * tracking and leading, and the preview is re-rendered.
     */
    @Override
    public void setWaterMarkSpacing(int gapSize, int lineSize) {
        if (waterMarkConfig != null) {
            WaterMark waterMark = waterMarkConfig.getWaterMark();
            waterMark.setTracking(gapSize);
            waterMark.setLeading(lineSize);
            Logger.debug("OcrDoodlePicPresenter","refresh watermark gapSize size:." + gapSize);
            refreshWaterMark(waterMark);
        } else {
            // Without a config only the gap is kept, as the default tracking; lineSize is not
            // stored anywhere.
            defaultTrackingSize = gapSize;
        }
    }

    /**
     * Saves only when an edit handler supplies a document detail and editMode is 4. Otherwise the
     * call does nothing beyond a possible error log.
     */
    @Override
    public void saveDrawingInfo(List<DoodleItem> doodleItemList, Bitmap mergedBmp) {
        if (pageHolder.getProjectDocDetail() == null) {
            Logger.error("saveDrawingInfo:projectDocDetail is null>error!");
            return;
        }
        if (isEditMode()) {

            saveDrawing(doodleItemList, mergedBmp);
        }

    }

    /**
     * In the background, stores the new watermark, starts rendering it and reads back the full
     * list. The UI step then shows that list with the new watermark selected.
     */
    public void addWaterMark(final WaterMark waterMark) {

        Task.call(new Callable<List<WaterMark>>() {
            @Override
            public List<WaterMark> call() {
                WatermarkStore.addWatermark(waterMark);
                // refreshWaterMark schedules its own background render and UI update, so the
                // preview may change before or after the list is shown.
                refreshWaterMark(waterMark);
                return WatermarkStore.getWatermarkList();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<WaterMark>, Void>() {
            @Override
            public Void then(Task<List<WaterMark>> task) {
                view.showWaterMarkList(task.getResult(), waterMark);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Before a config and its watermark exist, the size is only remembered as the default that
     * getFontSize reports. Otherwise it is applied to the watermark and the preview is
     * re-rendered.
     */
    @Override
    public void setWaterMarkFontSize(int fontSize) {
        if (waterMarkConfig == null || waterMarkConfig.getWaterMark() == null) {
            defaultFontSize = fontSize;
            return;
        }
        WaterMark waterMark = waterMarkConfig.getWaterMark();
        waterMark.setFontSize(fontSize);
        Logger.debug("OcrDoodlePicPresenter","refresh watermark font size:." + fontSize);

        refreshWaterMark(waterMark);
    }

    @Override
    public void addTextWaterMark() {
        WaterMark textWaterMark = new WaterMark();
        refreshWaterMark(textWaterMark);
    }


    /**
     * After a VIP check, copies the chosen signature image into the current page's folder and
     * loads its bitmap in the background, then gives the view a SignDrawingObj together with the
     * bitmap. A non-VIP user or a failed VIP lookup is sent to the purchase screen instead.
     */
    @Override
    public void insertSignature(final Signature signatureData) {
        if (signatureData == null) {
            Logger.error("onAddSignature:signature is null>error!");
            return;
        }
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoadFailed() {
                VipManager.openBuyVelreRix(view.getActivity15(), 18, "sign", "sign", true);
            }

            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                if (userVipInfo.isUserVip()) {
                    AnalysisManager.eventAction("detail_sign");

                    // Created on the calling thread so that the background step fills the same
                    // object the UI step later hands to the view.
                    final SignDrawingObj signDrawingObj = new SignDrawingObj();
                    signDrawingObj.setPadding(signatureData.getPadding());
                    Task.call(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() throws IOException {
                            Bitmap signBmp = BitmapUtils.loadBitmap(signatureData.getPath(), 2);
                            Page page = pageHolder.getPage();
                            ScannerDocumentPojo projectDocDetail = pageHolder.getProjectDocDetail();
                            File pageDir = null;
                            // The page folder is resolved only when both a page and a document
                            // detail exist. Otherwise no copy is made, and the drawing object gets
                            // no file path or name.
                            if (page != null && projectDocDetail != null) {
                                pageDir = PageUtils.getProjectPageDir(view.getActivity15(), projectDocDetail.getIdentifier(), page.getPageId());
                            }
                            // The name is sign_ followed by the current time in milliseconds, so
                            // successive insertions into the same folder get distinct names.
                            String signFileName = "sign_" + System.currentTimeMillis() + ".png";
                            if (pageDir != null) {
                                File newSignFile = new File(pageDir, signFileName);
                                // The drawing object records the copied file inside the page
                                // folder rather than the signature's own path, which is the path
                                // deleteSignature removes.
                                FileUtils2.copyFile(new File(signatureData.getPath()), newSignFile.getAbsoluteFile());
                                signDrawingObj.setSignFilePath(newSignFile.getAbsolutePath());
                                signDrawingObj.setSignFileName(newSignFile.getName());
                            }
                            return signBmp;
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
                        @Override
                        public Object then(Task<Bitmap> task) {
                            if (isViewAttached()) {
                                view.addSignatureDrawing(signDrawingObj, task.getResult());
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    VipManager.openBuyVelreRix(view.getActivity15(), 18, "sign", "sign", true);
                }
            }
        }).refreshVipSilently();
    }

    /**
     * Renders the given watermark over the holder's merged bitmap in the background and shows the
     * result. On failure the error is logged and the view only gets showLoading. Every call also
     * sends a watermark analytics event.
     */
    @Override
    public void refreshWaterMark(final WaterMark waterMark) {
        // 如果是空，就创建
        ensureWaterMark();
        reportWaterMarkDetail();
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap mergedIdCardBmp = pageHolder.getMergedIdCardOriginBmp();
                // The config is read on the background thread; ensureWaterMark set it before the
                // task was scheduled.
                return waterMarkConfig.createWaterMark(mergedIdCardBmp, waterMark, true);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                Throwable error = task.getError();
                if (error != null) {
                    Logger.error("saveWaterMark:failed! error=" + ExceptionUtils.getStackTraceString(error));
                    view.showLoading();
                } else {
                    view.showBitmap(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }

    @Override
    public Page getPage() {
        return pageHolder.getPage();
    }

    @Override
    public void addWaterMarkText(String waterMarkText) {
        // Null or empty text adds nothing.
        if (TextUtils.isEmpty(waterMarkText)) {
            return;
        }
        WaterMark waterMark = new WaterMark();
        waterMark.setText(waterMarkText);
        addWaterMark(waterMark);
    }

    /**
     * Flips the highlight and turns pen and shape off. Because all three toggles work this way and
     * start turns everything off, at most one tool is ever on.
     */
    @Override
    public void toggleHighlight() {
        penEnabled = false;
        highlightEnabled = !highlightEnabled;
        shapeEnabled = false;
        syncToolState();
    }

    @Override
    public void togglePen() {
        // A call that ClickUtils.isClickWithin(200) reports as too soon after the previous one is
        // ignored, leaving the pen state unchanged.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        penEnabled = !penEnabled;
        highlightEnabled = false;
        shapeEnabled = false;
        syncToolState();
        
        // The analytics event is sent only when the pen is switched on, not when it is switched
        // off.
        if (penEnabled) {
            AnalysisManager.eventAction("detail_pen");
        }
    }

    @Override
    public boolean isEditMode() {
        return editMode == 4;
    }

    @Override
    public void toggleShape() {
        penEnabled = false;
        highlightEnabled = false;
        shapeEnabled = !shapeEnabled;
        syncToolState();
    }

    @Override
    public void renameDocument(Activity context, String name) {
        // The rename event's source label comes from ReportLabels.pageName(18).
        ProjectRepository.getInstance().renameDocument(context, pageHolder.getProjectDocDetail(), name);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("source", ReportLabels.pageName(18));
        Analytics.trackEvent("scannerHD_psc_global_global_rename", paramMap);
    }

    /**
     * Hit-tests the touch against two boxes of the same ID card size, both centred horizontally,
     * whose tops come from scaling 254 and 524 to the container height. A touch in the upper box
     * selects crop index 0 and opens batch crop, and a touch in the lower box does the same with
     * index 1.
     */
    @Override
    public void onCropAreaTouch(MotionEvent event, View previewContainer) {

        if (event == null || previewContainer == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        PointF size = IdCardRepository.computeIdCardSize(previewContainer.getWidth(),
                previewContainer.getHeight());
        // Example: if computeIdCardSize gives a width of 800 for a 1080-wide container, left is
        // (1080 - 800) / 2 = 140 and right is 940.
        float left = (previewContainer.getWidth() - size.x) / 2;
        float top = IdCardRepository.scaleToPageHeight(previewContainer.getHeight(),
                254);
        float right = left + size.x;
        float bottom = top + size.y;
        // The comparisons are strict, so in that example a touch at exactly x = 140 misses.
        if (x > left && x < right && y > top && y < bottom) {
            pageHolder.setCropMode(0);
            openBatchCrop(0);
        }
        // The lower box has the same width and height as the upper one; only its top differs.
        float top1 = IdCardRepository.scaleToPageHeight(previewContainer.getHeight(),
                524);
        float bottom1 = top1 + size.y;
        if (x > left && x < right && y > top1 && y < bottom1) {
            Logger.debug("OcrDoodlePicPresenter","clicked back: ");
            pageHolder.setCropMode(1);
            openBatchCrop(1);
        }
    }

    @Override
    public void exportDocument(int projectId, Context context) {
        // Clears the pre-edit project for this id and removes the repository's progress listener.
        ProjectRepository.getInstance().clearPreEditProject(projectId, context);
        ProjectRepository.getInstance().setProgressListener(null);
    }

    @Override
    public String getDocName() {
        return docName;
    }

    @Override
    public String getTitle() {
        return pageHolder.getDocTitle();
    }

    @Override
    public void onSignatureChanged(Signature signatureData) {

    }

    /**
     * In the background, removes the entry at position from the cached signature list, saves the
     * shortened list and deletes that entry's image file. A null list or an out-of-range position
     * only logs.
     */
    @Override
    public void deleteSignature(final Signature signatureData, final int position) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                ArrayList<Signature> signatureArrayList = SignatureCache.loadSignatures();
                if (signatureArrayList == null) {
                    Logger.warn("deleteSignature signatureArrayList is null>error!");
                    return null;
                }
                // Example: with three stored signatures, positions 0 to 2 are accepted, while 3 or
                // -1 only logs.
                if (position < 0 || position >= signatureArrayList.size()) {
                    Logger.warn("deleteSignature position = " + position + " signatureArrayList size=" + signatureArrayList.size());
                    return null;
                }
                Signature removedSignature = signatureArrayList.remove(position);
                SignatureCache.saveSignatures(signatureArrayList);
                File deleteFile = new File(removedSignature.getPath());
                deleteFile.delete();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public Bitmap getMergedBitmap() {
        return pageHolder.getMergedIdCardOriginBmp();
    }

    @Override
    public void addAdWaterMark() {
        // PageHolder.getPageConfig throws if the edit handler has no page, and otherwise returns a
        // config, attaching an empty one when needed.
        PageConfig pageConfig = pageHolder.getPageConfig();
        String sizeString = pageConfig == null ? "" : pageConfig.getSize();
        if (!TextUtils.isEmpty(sizeString)) {
            List<String> sizes = StringUtils.split(sizeString, ",");
            if (CollectionUtils.isNotEmpty(sizes)) {
                for (int index = 0; index < sizes.size(); index++) {
                    // Example: for a size string of 150,300 the first value fails because 150 <
                    // 200, so the warning is shown and no count is read.
                    if (NumberParseUtil.parseFloat(sizes.get(index)) < 200.0F) {
                        Toaster.showResource(R.string.edit_water_mark_min_size_warning);
                        return;
                    }
                }
            }
        }
        // The editor is prefilled with the page's current watermark text, or with an empty string
        // when there is none.
        String text = pageConfig == null ? "" :
                (pageConfig.getWaterMark() == null ?
                        "" : pageConfig.getWaterMark().getText());
        final String waterText = text != null ? text : "";

        Task.call(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<WaterMark> waterMarks = WatermarkStore.getWatermarkList();
                return waterMarks == null ? 0 : waterMarks.size();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> t) {
                Integer count = t.getResult();
                HashMap<String, Object> eventParams = new HashMap<>(4);

                // Both branches log the same event, differing only in the success flag. Example: 4
                // stored watermarks open the editor, while 5 show the toast.
                if (count < 5) {
                    eventParams.put("success", true);
                    AnalysisManager.eventActionWithMap("paintAdWmark", eventParams);
                    view.showWaterMarkText(waterText);
                } else {
                    eventParams.put("success", false);
                    AnalysisManager.eventActionWithMap("paintAdWmark", eventParams);
                    view.showToast(view.getActivity15().getResources().getString(R.string.more_than_5_watermark));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    public float getTrackingSize() {
        return defaultTrackingSize;
    }

    /**
     * Outside edit mode this does nothing. In edit mode it starts building the picture, registers
     * the crop guide and shows the document title. It returns true in both cases, and the flag is
     * passed unchanged to createDoodlePic.
     */
    @Override
    public boolean startOcr(boolean isFinishActivityOnSaveSuccess) {
        if (isEditMode()) {
            createDoodlePic(isFinishActivityOnSaveSuccess);
            showCropGuide();
            view.setDocTitle(pageHolder.getDocTitle());
        }
        return true;
    }

    /**
     * Loads the saved signatures in the background and, if the view is still attached, caches and
     * shows them. Failures are only logged.
     */
    @Override
    public void loadSignatureList() {
        Task.call(new Callable<List<Signature>>() {
            @Override
            public List<Signature> call() {
                return SignatureCache.loadSignatures();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Signature>, Void>() {
            @Override
            public Void then(Task<List<Signature>> t) {
                if (t.isCancelled() || t.isFaulted()) {
                    Logger.error("getSignatureList failed error=" + ExceptionUtils.getStackTraceString(t.getError()));
                    return null;
                }
                if (isViewAttached()) {
                    signatures = t.getResult();
                    view.showSignatureList(signatures);
                }
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Removes the watermark from the stored list by equality, saves the list even when the
     * watermark was not found, and then shows the resulting list.
     */
    @Override
    public void deleteWaterMark(final WaterMark waterMark, final int position) {
        Task.call(new Callable<List<WaterMark>>() {
            @Override
            public List<WaterMark> call() {
                ArrayList<WaterMark> waterMarkList = WatermarkStore.getWatermarkList();
                if (waterMarkList.contains(waterMark)) {
                    waterMarkList.remove(waterMark);
                } else {
                    Logger.debug("OcrDoodlePicPresenter","delete watermark error ,not contains.");
                }
                WatermarkStore.saveWatermarkList(waterMarkList);
                return waterMarkList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<WaterMark>, Void>() {
            @Override
            public Void then(Task<List<WaterMark>> t) {
                // A failure in the background step is only logged, and the view keeps its current
                // list.
                if (t.isCancelled() || t.isFaulted()) {
                    Logger.error("OcrDoodlePicPresenter"," delete water mark item fail:." + t.getError());
                    return null;
                }
                view.setWaterMarkList(t.getResult());
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Turns all tools off, then starts the two list loads. Outside edit mode it also restores the
     * watermark already saved on the page.
     */
    @Override
    public void start() {
        penEnabled = false;
        highlightEnabled = false;
        shapeEnabled = false;
        syncToolState();

        loadSignatureList();
        loadWaterMarkList();
        if (!isEditMode()) {
            // 如果不是编辑模式，那么初始化已经有的水印item
            initSelectedWaterMark();
        }
    }

    @Override
    public int getFontSize() {
        return defaultFontSize;//文字水印默认的文字大小
    }
}
