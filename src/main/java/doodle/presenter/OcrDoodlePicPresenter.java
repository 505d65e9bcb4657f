/*
 * Runs a page editing screen with three modes (drawing, watermark and signature), keeping one flag
 * per mode and pushing them to the view through refreshModeState. Each heavy step runs in a Bolts
 * task on the background executor and hands its result to the view in a continuation on the UI
 * thread executor. The edit handler that ProjectEditCache returns for docIndex is the shared
 * store: it supplies the page, the document detail and the preview bitmap that watermark rendering
 * draws on. start sets the mode, loads signatures and watermarks and reapplies the page's saved
 * watermark, while setDoodleEnabled prepares the preview bitmap.
 */
package doodle.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import com.ellevik.scannerhd.scanner.vp.signature.add.AddSignatureActivity;

import app.file.ClickUtils;
import app.file.ExceptionUtils;
import app.file.StringUtils;
import app.file.FileUtils2;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.NumberParseUtil;

import app.wrapper.NameBox;
import wrapper.RefreshEvent;

import bolts.Continuation;
import bolts.Task;

import app.docs.callback.DetailNameCallback;

import app.guide.HelpMessageManager;

import app.export.ProjectRepository;
import app.export.picture.IdCardRepository;
import app.export.picture.WaterMarkCreator;

import app.image3.PageUtils;
import app.image3.ProjectDocHandler;

import app.signature.SignatureCache;

import filter.ColorFilterTable;

import logging.Logger;

import mvp.BasePresenter;

import ui.ProjectEditCache;

import analytics.labels.AnalysisManager;

import watermark.storage.WatermarkStore;

import ui.dialog.Toaster;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class OcrDoodlePicPresenter extends BasePresenter<PageEditView> implements PageEditPresenter {
    /**
     * After start, showLoading, undo or redo, at most one of these three flags is true, because
     * each of those methods clears the other two.
     */
    private boolean makeupMode = false;//是否进入修容
    private boolean watermarkMode = false;//是否进入水印
    private boolean signMode = false;//是否进入签名
    private String folderId;
    /**
     * Pending watermark font size used while no WaterMarkCreator exists; getRotation returns it
     * and loadWaterMarkList passes it to setCanvasSize.
     */
    private int fontSize = 20;
    /**
     * Pending watermark tracking used while no WaterMarkCreator exists; getScale returns it and
     * loadWaterMarkList passes it to setCanvasSize.
     */
    private int tracking = 30;
    private List<Signature> signatures;
    private List<WaterMark> waterMarks;
    private WaterMarkCreator waterMarkMaker;
    private IdCardRepository watermarkHelper;
    private HelpMessageManager manager;
    /**
     * The default of 3 is always replaced by the constructor argument.
     */
    int pageCount = 3;
    int docIndex;
    /**
     * Selects the starting mode in start: 0 is drawing, 1 is watermark, 2 is signature; any other
     * value leaves all three modes off.
     */
    private final int mode;
    /**
     * Gives access to the page config for docIndex, creating it when needed, and builds the config
     * that saveDrawings stores.
     */
    private PageDrawingHelper pageHolder;

    public OcrDoodlePicPresenter(PageEditView view, int docIndex, int pageCount, int mode) {
        super(view);
        this.docIndex = docIndex;
        pageHolder = new PageDrawingHelper(docIndex);
        this.pageCount = pageCount;
        this.mode = mode;
        watermarkHelper = new IdCardRepository();
        manager = HelpMessageManager.getInstance();
    }

    /**
     * Drawing mode enables both undo and redo, signature mode locks the page, and watermark mode
     * drives the view's loading state.
     */
    private void refreshModeState() {
        view.setRedoEnabled(makeupMode);
        view.setUndoEnabled(makeupMode);
        view.setPageLocked(signMode);
        view.setLoading(watermarkMode);
    }

    private void trackDetailWatermark() {
        AnalysisManager.eventAction("detailWMark");
    }

    /**
     * Falls back to defaultType when the page config is missing; otherwise it lets
     * ColorFilterTypeEnum.getEnum map the stored filter, passing defaultType as its fallback.
     */
    private ColorFilterTypeEnum getColorFilterType(ColorFilterTypeEnum defaultType) {
        PageConfig docPageConfig = pageHolder.getPageConfigOrCreate();
        if (docPageConfig == null) {
            Logger.error("getColorFilterType: docPageConfig is null>error!");
            return defaultType;
        }
        return ColorFilterTypeEnum.getEnum(docPageConfig.getFilter(), defaultType);
    }

    /**
     * Reapplies the watermark saved in the page config. The font size, tracking and leading are
     * cast to int, so a stored font size of 24.7 becomes 24.
     */
    private void initSelectedWaterMark() {
        Page page = ProjectEditCache.getEditHandler(docIndex).getPage();
        if (page == null) {
            Logger.debug("OcrDoodlePicPresenter", "init selected water mark error page == null.");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.debug("OcrDoodlePicPresenter", "init selected watermark error page config == null.");
            return;
        }
        WaterMark water = pageConfig.getWaterMark();
        if (water == null) {
            Logger.warn("OcrDoodlePicPresenter", "init selected water mark warn .water == null ;");
            return;
        }
        // When no WaterMarkCreator exists yet, setCurrentPage and scrollTo only store the font
        // size and tracking in the fields, and the leading is dropped; addWaterMark below then
        // creates the creator and renders this watermark.
        setCurrentPage((int) water.getFontSize());
        scrollTo((int) water.getTracking(), (int) water.getLeading());
        /*手动绘制，更新选中状态*/
        view.removeWaterMark(water);
        addWaterMark(water);
    }

    /**
     * Creates the creator only once. After that, setCurrentPage and scrollTo edit its watermark
     * instead of the fontSize and tracking fields.
     */
    private void ensureWaterMarkMaker() {
        if (waterMarkMaker == null) {
            waterMarkMaker = new WaterMarkCreator();
        }
    }

    /**
     * Reads the stored watermark list off the UI thread, then keeps and shows it together with the
     * current canvas size, but only while the view is attached.
     */
    private void loadWaterMarkList() {
        final Task<List<WaterMark>> loadTask = Task.call(new Callable<List<WaterMark>>() {
            @Override
            public List<WaterMark> call() {
                return WatermarkStore.getWatermarkList();
            }
        }, Task.BACKGROUND_EXECUTOR);
        loadTask.continueWith(new Continuation<List<WaterMark>, Void>() {

            @Override
            public Void then(Task<List<WaterMark>> task1) {
                // A cancelled or failed load is only logged, and the view keeps whatever list it
                // had.
                if (task1.isCancelled() || task1.isFaulted()) {
                    Logger.error("getSignatureList failed error=" + ExceptionUtils.getStackTraceString(task1.getError()));
                } else {
                    if (isViewAttached()) {
                        waterMarks = task1.getResult();
                        view.showWaterMarkList(waterMarks);
                        view.setCanvasSize(fontSize, tracking);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Gets the preview bitmap from the edit handler's cache, or builds one from the current page
     * when the cache is empty, and stores it back through setBitmap; addWaterMark later reads
     * getBitmap from the same handler.
     */
    private void executeColorFilter() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {

                ColorFilterTypeEnum defaultType = ColorFilterTable.defaultFilter;
                getColorFilterType(defaultType);

                ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(docIndex).getDocDetail();
                // A null document detail throws here, which faults the task, so onInitComplete
                // receives false.
                folderId = projectDocDetail.getFolderIdStr();
                Bitmap currentBitmap = ProjectEditCache.getEditHandler(docIndex).getCachedBitmap();

                if (null == currentBitmap) {
                    Page currentPage = pageHolder.getCurrentPage();
                    // Returning null without throwing means the view is still told that
                    // initialisation succeeded.
                    if (null == currentPage) {
                        Logger.error("executeColorFilter:page is null>error!");
                        return null;
                    }
                    currentBitmap = PageUtils.buildPreviewBitmap(currentPage, projectDocDetail, true, true, false);
                }
                if (null != currentBitmap) {
                    ProjectEditCache.getEditHandler(docIndex).setBitmap(currentBitmap);
                }

                return currentBitmap;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // This checks only that the view reference is non-null, not isViewAttached as the
                // other callbacks do.
                if (null != view) {
                    view.onInitComplete(task.getError() == null, true);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 添加签名到本地
     */
    @Override
    public void addLocalSignature() {
        // Counts the saved signatures off the UI thread, with a null list counting as 0. With 5 or
        // more it shows the limit error; for example, 4 saved signatures opens
        // AddSignatureActivity, while 5 shows the error.
        Task.call(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<Signature> signatureArrayList = SignatureCache.loadSignatures();
                return signatureArrayList == null ? 0 : signatureArrayList.size();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) {
                Integer size = task.getResult();
                if (size >= 5) {
                    view.showError(view.getActivity().getResources().getString(R.string.sign_more_than_max_count));
                } else {
                    AddSignatureActivity.start(view.getActivity());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void scrollTo(int gapSize, int width) {
        if (waterMarkMaker != null) {
            WaterMark waterMark = waterMarkMaker.getWaterMark();
            waterMark.setTracking(gapSize);
            waterMark.setLeading(width);
            Logger.debug("OcrDoodlePicPresenter", "refresh watermark gapSize size:." + gapSize);
            addWaterMark(waterMark);
        } else {
            tracking = gapSize;
        }
    }

    /**
     * 按确认时候，保存修正和涂鸦
     *
     * @param drawObjList
     * @param previewBitmap
     */
    @Override
    public void saveDrawings(final List<drawing.DoodleItem> drawObjList, final Bitmap previewBitmap) {
        // Both lookups run on the caller's thread; a missing detail or page ends the save
        // silently, apart from the log.
        final ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(docIndex).getDocDetail();
        if (null == projectDocDetail) {
            Logger.error("saveDrawingInfo:projectDocDetail is null>error!");
            return;
        }
        final Page page = ProjectEditCache.getEditHandler(docIndex).getPage();
        if (page == null) {
            Logger.error("saveDrawingInfo:page is null>error!");
            return;
        }
        // When no creator exists, an empty WaterMark is stored instead, so the page config is
        // always given a watermark object before buildDrawingPageConfig runs.
        WaterMark waterMark = waterMarkMaker == null ? new WaterMark() : waterMarkMaker.getWaterMark();
        pageHolder.getPageConfigOrCreate().setWaterMark(waterMark);

        final PageConfig pageConfig = pageHolder.buildDrawingPageConfig(drawObjList);

        // previewBitmap is dereferenced here on the caller's thread, so a null bitmap throws
        // before any background work starts.
        Logger.error("saveDrawInfo:saveDrawingInfoToPageConfigWithPage= w" + previewBitmap.getWidth() + " h=" + previewBitmap.getHeight());

        view.showErrorMessage("");
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                // The watermark is burned into the bitmap with a new WaterMarkCreator rather than
                // the shared one, and the result is what updatePageInProject receives.
                Bitmap bitmap = previewBitmap;
                WaterMark water = pageConfig.getWaterMark();
                if (water != null) {
                    bitmap = new WaterMarkCreator().createWaterMark(previewBitmap, water, true);
                }
                ProjectRepository.getInstance().updatePageInProject(10004, view.getActivity(), projectDocDetail, page, null, bitmap, pageConfig, new DetailNameCallback() {
                    @Override
                    public void onDetailSaved(ProjectDocDetail detail) {
                        String id = detail.getIdentifier();
                        // The NameBox event is posted only for identifiers that ProjectDocHandler
                        // does not report as pre-edit ids.
                        if (!ProjectDocHandler.isPreEditId(id)) {
                            EventBus.getDefault().post(new NameBox(id));
                        }
                        Logger.error("saveDrawingInfo:updatePageSuccess!!");
                        if (isViewAttached()) {
                            view.showLoading();
                            EventBus.getDefault().post(new RefreshEvent());
                            // Both callbacks run the same refresh, so the view is updated whether
                            // the save succeeds or reports a message; the progress value is the
                            // number of drawn items.
                            view.setProgress(drawObjList.size());
                        }
                    }

                    @Override
                    public void onMessage(String msg) {
                        Logger.error("saveDrawingInfo:updatePageFailed: " + msg);
                        if (isViewAttached()) {
                            view.showLoading();
                            EventBus.getDefault().post(new RefreshEvent());
                            view.setProgress(drawObjList.size());
                        }
                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    @Override
    public void setCurrentPage(int currentPage) {
        if (waterMarkMaker != null && waterMarkMaker.getWaterMark() != null) {
            WaterMark waterMark = waterMarkMaker.getWaterMark();
            waterMark.setFontSize(currentPage);
            Logger.debug("OcrDoodlePicPresenter", "refresh watermark font size:." + currentPage);
            addWaterMark(waterMark);
        } else {
            fontSize = currentPage;
        }
    }

    @Override
    public void refreshPage() {
        WaterMark waterMark = new WaterMark();
        addWaterMark(waterMark);
    }

    /**
     * 将签名做为涂鸦记录
     *
     * @param signature
     */
    @Override
    public void addSignature(final Signature signature) {
        // A null signature is logged and ignored, and no analytics event is sent.
        if (signature == null) {
            Logger.error("onAddSignature:signature is null>error!");
            return;
        }
        AnalysisManager.eventAction("detail_sign");
        final SignDrawingObj drawObject = new SignDrawingObj();
        drawObject.setPadding(signature.getPadding());
        // The signature image is loaded, then copied into the page's project directory, so the
        // draw object points at the copy and not at the saved signature file.
        final Task<Bitmap> load = Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                Bitmap signatureBitmap = BitmapUtils.loadBitmap(signature.getPath(), 2);

                Page page = ProjectEditCache.getEditHandler(docIndex).getPage();
                ScannerDocumentPojo projectDoc = ProjectEditCache.getEditHandler(docIndex).getDocDetail();
                File projectDir = PageUtils.getProjectPageDir(view.getActivity(), projectDoc.getIdentifier(), page.getPageId());
                // The file name uses the current time in milliseconds, giving names such as
                // sign_12345.png, so repeated signatures on one page get distinct files.
                String name = "sign_" + System.currentTimeMillis() + ".png";
                File mark = new File(projectDir, name);
                FileUtils2.copyFile(new File(signature.getPath()), mark.getAbsoluteFile());
                drawObject.setSignFilePath(mark.getAbsolutePath());
                drawObject.setSignFileName(mark.getName());
                return signatureBitmap;
            }
        }, Task.BACKGROUND_EXECUTOR);

        load.continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {

                // If loading or copying throws, getResult is null, and an attached view still
                // receives the draw object with a null bitmap and without file paths.
                if (isViewAttached()) {
                    view.addSignDrawing(drawObject, task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    @Override
    public void addWaterMark(final WaterMark waterMark) {
        ensureWaterMarkMaker();
        trackDetailWatermark();
        final Task<Bitmap> task = Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap previewBitmap = ProjectEditCache.getEditHandler(docIndex).getBitmap();
                return waterMarkMaker.createWaterMark(previewBitmap, waterMark, true);
            }
        }, Task.BACKGROUND_EXECUTOR);
        task.continueWith(new Continuation<Bitmap, Object>() {

            @Override
            public Object then(Task<Bitmap> task) {
                if (task.getError() != null) {
                    Logger.error("saveWaterMark:failed! error=" + ExceptionUtils.getStackTraceString(task.getError()));
                    view.showLoading();
                } else {
                    Bitmap bitmap = task.getResult();
                    view.setPreviewBitmap(bitmap);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void showMessage(String message) {
        // Null or empty text is ignored; any other text becomes a new watermark that is stored and
        // rendered.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        WaterMark water = new WaterMark();
        water.setText(message);

        saveWaterMark(water);

    }

    @Override
    public void showLoading() {
        makeupMode = false;
        watermarkMode = !watermarkMode;
        signMode = false;
        refreshModeState();
    }

    /**
     * 进入涂鸦-点击涂鸦按钮
     */
    @Override
    public void undo() {
        // Clicks that ClickUtils reports as falling within the 200 window of the previous one are
        // dropped before any state changes.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        makeupMode = !makeupMode;
        watermarkMode = false;
        signMode = false;
        refreshModeState();
        // The analytics event is sent only when drawing mode is turned on, not when it is turned
        // off.
        if (makeupMode) {
            AnalysisManager.eventAction("detail_pen");
        }
    }

    /**
     * 进入签名-点击签名按钮
     */
    @Override
    public void redo() {
        // Toggles signature mode and clears the other two, so calling it twice leaves every mode
        // off.
        makeupMode = false;
        watermarkMode = false;
        signMode = !signMode;
        refreshModeState();
    }

    @Override
    public void updateSignature(Signature signature) {
    }

    @Override
    public void updateSignatureAt(Signature signature, final int position) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                ArrayList<Signature> signatureArrayList = SignatureCache.loadSignatures();

                if (null == signatureArrayList) {
                    Logger.warn("deleteSignature signatureArrayList is null>error!");
                    return null;
                }

                if (position >= 0 && position < signatureArrayList.size()) {
                    Signature remove = signatureArrayList.remove(position);

                    SignatureCache.saveSignatures(signatureArrayList);
                    new File(remove.getPath()).delete();
                } else {
                    Logger.warn("deleteSignature position = " + position + " signatureArrayList size=" + signatureArrayList.size());
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void clearSelection() {
        // Reads the page config's size as comma-separated numbers; any value below 200 shows a
        // size warning and stops. For example, "180,300" stops on 180, while "250,300" passes.
        final PageConfig config = pageHolder.getPageConfigOrCreate();
        String size = "";
        if (config == null) {
            size = "";
        } else {
            size = config.getSize();
        }
        if (!TextUtils.isEmpty(size)) {
            List<String> list = StringUtils.split(size, ",");
            if (CollectionUtils.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    float width = NumberParseUtil.parseFloat(list.get(i));
                    if (width < 200) {
                        Toaster.showResource(R.string.edit_water_mark_min_size_warning);
                        return;
                    }
                }
            }
        }

        if (config != null && config.getWaterMark() != null) {
            config.getWaterMark().getText();
        }

        // Counts the stored watermarks. At 5 or more it shows the limit error and logs a false
        // result; otherwise it logs success and clears the view's title.
        final Task<Integer> integerTask = Task.call(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<WaterMark> watermarkList = WatermarkStore.getWatermarkList();
                return watermarkList == null ? 0 : watermarkList.size();
            }
        }, Task.BACKGROUND_EXECUTOR);
        integerTask.continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) {
                HashMap<String, Object> map = new HashMap<>(4);
                if (task.getResult() >= 5) {
                    map.put("success", false);
                    AnalysisManager.eventActionWithMap("paintAdWmark", map);
                    view.showError(view.getActivity().getResources().getString(R.string.more_than_5_watermark));
                } else {
                    map.put("success", true);
                    AnalysisManager.eventActionWithMap("paintAdWmark", map);
                    view.setTitle("");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public float getScale() {
        return tracking;
    }

    @Override
    public boolean setDoodleEnabled(boolean enabled) {
        view.showErrorMessage("");
        executeColorFilter();
        return true;
    }

    @Override
    public void save() {
        // Loads the saved signatures off the UI thread, then keeps them in signatures and shows
        // them while the view is attached; failures are only logged.
        Task<List<Signature>> task = Task.call(new Callable<List<Signature>>() {
            @Override
            public List<Signature> call() {
                List<Signature> signatureArrayList = SignatureCache.loadSignatures();

                return signatureArrayList;
            }
        }, Task.BACKGROUND_EXECUTOR);

        task.continueWith(new Continuation<List<Signature>, Void>() {

            @Override
            public Void then(Task<List<Signature>> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    Logger.error("getSignatureList failed error=" + ExceptionUtils.getStackTraceString(task.getError()));
                } else {
                    if (isViewAttached()) {
                        signatures = task.getResult();
                        view.showSignatures(signatures);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * 点击水印列表处理事件。
     *
     * @param mark
     * @param position
     */
    @Override
    public void updateWaterMark(final WaterMark mark, int position) {
        // Removes mark from the stored list using the list's equals-based matching, then saves the
        // list whether or not it was found and shows the result. A null stored list faults the
        // task, and the failure is only logged.
        final Task<List<WaterMark>> waterMarks = Task.call(new Callable<List<WaterMark>>() {
            @Override
            public List<WaterMark> call() {
                final ArrayList<WaterMark> allWaterMarks = WatermarkStore.getWatermarkList();

                if (allWaterMarks.contains(mark)) {
                    allWaterMarks.remove(mark);
                } else {
                    Logger.debug("OcrDoodlePicPresenter", "delete watermark error ,not contains.");
                }
                WatermarkStore.saveWatermarkList(allWaterMarks);
                return allWaterMarks;
            }
        }, Task.BACKGROUND_EXECUTOR);

        waterMarks.continueWith(new Continuation<List<WaterMark>, Void>() {

            @Override
            public Void then(Task<List<WaterMark>> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    Logger.error("OcrDoodlePicPresenter", " delete water mark item fail:." + task.getError());
                } else {
                    final List<WaterMark> list = task.getResult();
                    view.showWaterMarkList(list);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void start() {
        String title = "";
        // Each flag is true only for its own mode value, so at most one mode starts active.
        makeupMode = mode == 0 ? true : false;
        watermarkMode = mode == 1 ? true : false;
        signMode = mode == 2 ? true : false;
        if (mode == 0) {
            title = view.getActivity().getString(R.string.ocr_edit_makeup);
        } else if (mode == 1) {
            title = view.getActivity().getString(R.string.ocr_edit_watermark);
        } else if (mode == 2) {
            title = view.getActivity().getString(R.string.edit_sign);
        }

        // When start runs on the UI thread, the watermark list continuation cannot run before
        // start returns, so setCanvasSize sees the font size and tracking that
        // initSelectedWaterMark just applied.
        refreshModeState();
        save();
        loadWaterMarkList();
        initSelectedWaterMark();
        view.showToast3(title);
    }

    @Override
    public float getRotation() {
        // Returns the pending font size, which changes only while no creator exists.
        return fontSize;
    }

    /**
     * Adds the watermark to storage and starts rendering it, then passes the updated list and the
     * mark to the view on the UI thread. If storage throws, the view receives a null list.
     */
    public void saveWaterMark(final WaterMark mark) {
        Task.callInBackground(new Callable<List<WaterMark>>() {
            @Override
            public List<WaterMark> call() {
                WatermarkStore.addWatermark(mark);
                addWaterMark(mark);
                return WatermarkStore.getWatermarkList();
            }
        }).continueWith(new Continuation<List<WaterMark>, Void>() {
            @Override
            public Void then(Task<List<WaterMark>> task) {
                List<WaterMark> waterMarks = task.getResult();
                view.setWaterMarks(waterMarks, mark);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
