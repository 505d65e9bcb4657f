/*
 * Coordinates a batch OCR request for the document in the edit cache and turns its outcome into
 * view calls and analytics. checkAndStartOcr resets the per-run flags, checks preconditions, and
 * either shows the cached spreadsheet or starts the lazily created BatchOcrTask. The task's
 * listener writes ocrSuccess, resultCode and resultMessage and calls finishOcr. finishOcr waits
 * until a result exists, any shown ad is closed and the view is attached, then reports timing,
 * shows the link or the error, and resets the flags. ocrState and ocrBusy gate tryStopOcr.
 */
package ocr;

import android.app.Activity;
import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import analytics.labels.AnalysisManager;
import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.image3.ProjectDocHandler;
import app.ocr.OcrLanguageHelper;
import logging.Logger;
import mvp.BasePresenter;
import ui.ProjectEditCache;
import ui.dialog.Toaster;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class OcrPresenter extends BasePresenter<ContractView> implements ContractPresenter {
    private int mode;
    private BatchOcrTask batchTask;
    private Context context;
    private boolean uploadStarted = false;
    private boolean forceOcr = false;
    /**
     * 广告是否已关闭
     */
    private boolean adClosed = false;
    /**
     * 批量上传至服务器是否成功
     */
    private Boolean ocrSuccess = null;
    /**
     * 是否加载广告
     */
    private boolean adShown = false;
    /**
     * Holds 4 while a batch upload is running and 0 after clearOcrState; tryStopOcr decides from
     * this value what a stop request does.
     */
    private int ocrState;
    private int ocrNum = 0;
    private String resultMessage = "";
    private int resultCode = -1;
    /**
     * Holds the start time while a run is active and the elapsed time after finishOcr, so each
     * start has to write it again.
     */
    private long startTime = 0;
    private boolean adEnabled = true;
    private int batchCount = 0;
    /**
     * Set when a stop is accepted and cleared by resetFlags. While it is true, further stop
     * requests are refused and showLink does not launch the spreadsheet screen.
     */
    private boolean ocrBusy = false;
    private String language;
    private Page currentPage = null;
    boolean delayDone = false;

    public OcrPresenter(ContractView view, int mode, Activity activity) {
        super(view);
        this.mode = mode;
        this.context = activity;
    }

    /**
     * If the file path cannot be resolved, the request ends silently with no message on screen.
     * Otherwise a local file is reused unless forceOcr is set, and the batch run is asked to
     * record page links (analyseAfterUpload true) with type 0.
     */
    private void checkOcrFile(ProjectDocDetail projectDocDetail, List<Page> pageList) {
        File excelFile;
        try {
            excelFile = ProjectDocHandler.getProjectExcelFile(BaseApplication.getInstance(), projectDocDetail.getIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (excelFile.exists() && !forceOcr) {//文件在本地存在跑这里
            showCachedResult(CollectionUtils.size(pageList), "");
        } else {
            startBatchOcr(true, 0);
        }
    }

    private void finishOcr(String result) {
        // null means no listener callback has arrived yet; only the listener fills the result
        // fields.
        if (ocrSuccess == null) {//接口未返回结果 直接return
            Logger.debug("callAdCloseOrOcrSuccess:batch ocr not finished!");
            return;
        }
        if (ocrSuccess) {//上传成功 直接调展示方法即可
            // Returning here skips resetFlags, so ocrSuccess and the stored message stay set for a
            // later call.
            if (adShown && !adClosed) {//广告没关 直接return
                Logger.debug("callAdCloseOrOcrSuccess:ad not closed!");
                return;
            }
            if (!isViewAttached()) {//view销毁了 直接return
                return;
            }
            // Started at 10000 and finishing at 13500 reports a delay of 3500. startTime then
            // holds that duration.
            long duration = System.currentTimeMillis() - startTime;
            startTime = duration;
            reportOcrResult(0, 0, duration, ocrNum);
            view.showLink(result);
        } else {//上传失败
            if (adShown && !adClosed) {//广告没关 直接return
                Logger.debug("callAdCloseOrOcrSuccess:ad not closed!");
                return;
            }
            if (!isViewAttached()) {//view销毁了 直接return
                return;
            }
            long duration = System.currentTimeMillis() - startTime;
            startTime = duration;

            reportOcrResult(0, resultCode, duration, ocrNum);
            view.showError(resultMessage);
        }
        resetFlags();
    }

    /**
     * Reports with resulted 1 and delay -1, so the event carries no delay key. The view then opens
     * the spreadsheet screen through showTitle.
     */
    private void showCachedResult(int ocrNum, String name) {
        reportOcrResult(1, 0, -1, ocrNum);
        view.showTitle(name);
    }

    //---网络请求 start
    private BatchOcrTask getBatchTask() {
        // Created once and reused, so the document detail is taken from the edit cache on the
        // first call only.
        if (batchTask == null) {
            batchTask = new BatchOcrTask(BaseApplication.getInstance(), mode, getCurrentDetail(), new BatchOcrTask.BatchOcrListener() {
                @Override
                public void onStopOcr(String reason) {
                    Logger.debug("getBatchOcrModel->onStopOcr:" + reason);
                    // A stop is treated as a failure with code 1, and the stop reason becomes the
                    // message.
                    ocrSuccess = false;
                    resultCode = 1;
                    resultMessage = reason;
                    finishOcr(null);
                }

                @Override
                public void onCommonError(int errCode, String errMsg) {
                    Logger.debug("getBatchOcrModel->onCommonError:" + errMsg);
                    resultCode = errCode;
                    resultMessage = errMsg;
                    ocrSuccess = false;
                    // Unlike the other callbacks, this reports and shows the result at once
                    // without the ad check. The flags are reset only if the view is still
                    // attached.
                    reportOcrResult(0, resultCode, System.currentTimeMillis() - startTime, ocrNum);
                    if (isViewAttached()) {
                        view.showContent(errMsg);
                        resetFlags();
                    }
                }

                @Override
                public void onOcrFailed(int errCode, String errMsg) {
                    Logger.debug("getBatchOcrModel->onCommonError:" + errMsg);
                    resultCode = errCode;
                    resultMessage = errMsg;
                    ocrSuccess = false;
                    finishOcr(null);
                }

                @Override
                public void onAllPageOcrSuccess(ProjectDocDetail projectDocDetail, String excelUrl) {
                    Logger.debug("getBatchOcrModel->onAllPageOcrSuccess!");
                    ocrSuccess = true;
                    resultCode = 0;
                    finishOcr(excelUrl);
                    // Clears the task's ocring flag after success, because batchUpload refuses to
                    // start while it is set; on failures callError has already done this.
                    batchTask.stopOcr();
                }
            });
        }
        return batchTask;
    }

    private ProjectDocDetail getCurrentDetail() {
        return ProjectEditCache.getEditHandler(mode).getDocDetail();
    }

    private void incrementBatchCount() {
        batchCount += 1;
    }

    private void clearOcrState() {
        ocrState = 0;
    }

    private void resetFlags() {
        ocrNum = 0;
        adClosed = false;
        ocrSuccess = null;
        adShown = false;
        resultMessage = "";
        clearOcrState();
        adEnabled = true;
        ocrBusy = false;
        uploadStarted = false;
    }

    /**
     * Mode 0 maps to preOcr and mode 1 to detailOcr; any other mode sends nothing. A delay of -1
     * leaves the delay key out, as for cached results.
     */
    private void reportOcrResult(int resulted, int code, long delay, int num) {
        HashMap<String, Object> insights = new HashMap<>(4);
        insights.put("rate", "norate");
        if (resulted == 0) {
            insights.put("resulted", 0);
        } else if (resulted == 1) {//本地缓存
            insights.put("resulted", 1);
        }
        insights.put("code", code);
        if (delay > -1) {
            insights.put("delay", delay);
        }
        insights.put("num", num);


        String event;
        switch (mode) {
            case 0:
                event = "preOcr";
                break;
            case 1:
                event = "detailOcr";
                break;
            default:
                return;
        }

        AnalysisManager.eventActionWithMap(event, insights);
    }

    /**
     * The first parameter becomes the task's analyseAfterUpload, and forceOcr becomes its
     * forceUpload. getBatchTask returns the same instance on both calls.
     */
    private void startBatchOcr(boolean skipOcr, int fromType) {
        ocrState = 4;
        startTime = System.currentTimeMillis();

        // resetFlags sets ocrNum to 0, so the in-progress message shows on each fresh request.
        if (ocrNum == 0) {
            view.showErrorMessage(view.getActivity().getString(R.string.ocring_ing));
        }
        getBatchTask().setSource(language);
        getBatchTask().batchUpload(skipOcr, fromType, forceOcr);
    }

    public void cancelBatch() {
        getBatchTask().stopOcr();
    }

    /**
     * showProgress is stored as forceOcr, which bypasses the local spreadsheet here and also
     * forces the task past its cached file. The flags are reset before the checks, so an early
     * return leaves a clean state.
     */
    public void checkAndStartOcr(boolean showProgress, Page page, String language) {
        this.currentPage = page;
        this.language = OcrLanguageHelper.toOcrLanguageCode(language);
        resetFlags();
        // Without pending page files nothing starts, and the user gets a toast instead.
        if (!ProjectRepository.getInstance().hasPendingPageFiles()) {
            Toaster.showResource(R.string.batch_ocr_faile_when_dealing);
            return;
        }
        forceOcr = showProgress;
        ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(mode).getDocDetail();
        if (projectDocDetail == null) {
            Logger.error("checkOcrPermission:detail is null>error!");
            return;
        }
        List<Page> pageList = projectDocDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            Logger.error("checkOcrPermission:pageList is null>error!");
            return;
        }
        incrementBatchCount();
        checkOcrFile(projectDocDetail, pageList);

    }

    /**
     * Returns null when there is no current detail or the file path cannot be resolved.
     */
    public String getProjectExcelPath() {
        ProjectDocDetail projectDocDetail = getCurrentDetail();
        if (projectDocDetail == null) {
            return null;
        }

        try {
            File excelFile = ProjectDocHandler.getProjectExcelFile(view.getActivity(), projectDocDetail.getIdentifier());
            return excelFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getResultUrl() {
        return batchTask != null ? batchTask.getResultUrl() : null;
    }

    public boolean isOcrBusy() {
        return ocrBusy;
    }

    /**
     * During a batch run ocrState is 4, so the task is stopped, ocrBusy is set, loading is shown
     * and the method returns true. A second call then returns false because ocrBusy is set. After
     * resetFlags, ocrState is 0 and the default branch returns false.
     */
    public boolean tryStopOcr() {
        if (ocrBusy) {
            return false;
        }
        switch (ocrState) {
            case 4: {
                cancelBatch();
                break;
            }
            case 1:
            case 2:
                break;

            case 3: {
                break;
            }
            default:
                return false;
        }
        ocrBusy = true;
        view.showLoading();
        return true;
    }
    // -------------- 广告 相关

    public void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }

    /**
     * Passes false for analyseAfterUpload, so successful pages are counted but not recorded.
     */
    public void startOcrNow() {
        ocrState = 4;
        startBatchOcr(false, 1);
    }

    private Runnable delayTask = new Runnable() {
        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            startOcrNow();
            delayDone = true;
        }
    };
}
