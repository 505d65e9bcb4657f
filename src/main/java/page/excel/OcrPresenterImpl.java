/*
 * Drives Word-document OCR for the current project and turns the outcome into view calls and
 * analytics events. startOcr resets per-run fields, checks for pending page files and loads the
 * document for the mode. prepareOcr then either reports a cached result or starts a batch through
 * a lazily created ProjectOcrTask. The task's listener writes batchResult, errorCode and errorMsg,
 * and onOcrFinished reads them to show a result or failure or to keep waiting. cancelOcr uses
 * ocrState and stopped to decide whether a run can be stopped.
 */
package page.excel;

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

/**
 * Ocr识别业务实现
 */

public class OcrPresenterImpl extends BasePresenter<OcrView> implements OcrPresenter {

    /**
     * Created once on first use and kept for the presenter's lifetime.
     */
    private ProjectOcrTask task;
    /**
     * 0 after a reset and 4 once a batch starts; cancelOcr also accepts 1, 2 and 3 as cancellable
     * states.
     */
    private int ocrState;
    private String cachePath;
    private String sourcePath;
    private boolean forceOcr = false;
    private boolean adClosed = false;
    /**
     * Tri-state: null while the batch is pending, true on success, false on any error or stop.
     */
    private Boolean batchResult = null;
    private boolean hasAd = false;
    private int pageCount = 0;
    private String errorMsg = "";
    private int errorCode = -1;
    /**
     * Holds the start timestamp while a batch runs and is overwritten with the elapsed
     * milliseconds when the batch finishes.
     */
    private long startTime = 0;
    private boolean stopped = false;
    private Page currentPage = null;
    private int mode;
    private Context context;

    public OcrPresenterImpl(OcrView view, int mode, Activity context) {
        super(view);
        this.mode = mode;
        this.context = context;
    }

    private void prepareOcr(ProjectDocDetail detail, List<Page> pageList) {
        File file;
        try {
            file = ProjectDocHandler.getProjectWordFile(BaseApplication.getInstance(), detail.getIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A missing Word file or a forced run starts a new batch; otherwise the cached path
        // reports success with an empty result string and no delay.
        if (!file.exists() || forceOcr) {
            startTime = System.currentTimeMillis();
            startBatchOcr(true, 0);
        } else {// 已有识别结果文件，直接返回
            String result = "";
            finishFromCache(CollectionUtils.size(pageList), result);
        }
    }

    private void onOcrFinished(String url, String text) {
        // Listener callbacks set batchResult before calling here, so null means no outcome has
        // arrived yet and nothing is shown.
        if (batchResult == null) {//结果还没有返回
            Logger.debug("callAdCloseOrOcrSuccess:batch ocr not finished!");
            return;
        }
        if (batchResult) {
            // Success is held back while an ad is shown and not yet closed; batchResult stays set,
            // so a later call can still show it.
            if (hasAd && !adClosed) {
                Logger.debug("callAdCloseOrOcrSuccess:ad not closed!");
                return;
            }
            if (!isViewAttached()) return;
            // Elapsed time: a start of 1000 and a current time of 4500 give 3500 ms for the
            // report.
            startTime = System.currentTimeMillis() - startTime;
            reportStat(0, 0, startTime, pageCount);
            view.showResult(url, text);
        } else {
            // On failure, the ad holds the result back only when the user has also cancelled.
            if (hasAd && !adClosed && stopped) {
                Logger.debug("callAdCloseOrOcrSuccess:ad not closed!");
                return;
            }
            if (!isViewAttached()) return;
            startTime = System.currentTimeMillis() - startTime;
            reportStat(0, errorCode, startTime, pageCount);
            view.showFailure(errorMsg);
        }
        resetStateFields();
    }

    private void finishFromCache(int pageCount, String result) {
        // State 1 with delay -1 records a cached hit; reportStat omits the delay key for negative
        // values.
        reportStat(1, 0, -1, pageCount);
        view.showSuccess(result);
    }

    private ProjectOcrTask getOrCreateTask() {
        if (task == null) {
            // The document detail is read once here, so the task keeps the document that was
            // current when it was created.
            task = new ProjectOcrTask(BaseApplication.getInstance(), mode, getProjectDetail(), new ProjectOcrTask.OcrListener() {
                @Override
                public void onStopOcr(String msg) {
                    Logger.debug("getBatchOcrModel->onStopOcr:" + msg);
                    batchResult = false;
                    errorCode = 1;
                    errorMsg = msg;
                    onOcrFinished(null, null);
                }

                @Override
                public void onCommonError(int error, String msg) {
                    Logger.debug("getBatchOcrModel->onCommonError:" + msg);
                    errorCode = error;
                    errorMsg = msg;
                    batchResult = false;
                    // This path reports and shows the message itself and resets at once, bypassing
                    // onOcrFinished and its ad wait; ProjectOcrTask routes error code 2000101
                    // here.
                    reportStat(0, errorCode, System.currentTimeMillis() - startTime, pageCount);
                    if (!isViewAttached()) return;
                    view.showMessage(msg);
                    resetStateFields();
                }

                @Override
                public void onTaskError(int error, String msg) {
                    Logger.debug("getBatchOcrModel->onCommonError:" + msg);
                    errorCode = error;
                    errorMsg = msg;
                    batchResult = false;
                    onOcrFinished(null, null);
                }

                @Override
                public void onAllPageOcrSuccess(ProjectDocDetail detail, String url, String text) {
                    Logger.debug("getBatchOcrModel->onAllPageOcrSuccess!");
                    batchResult = true;
                    errorCode = 0;
                    // The result is delivered first, and then the task is stopped, which cancels
                    // its recognition request and clears its running flag.
                    onOcrFinished(url, text);
                    task.stopOcr();
                }
            });
        }
        return task;
    }

    private ProjectDocDetail getProjectDetail() {
        return ProjectEditCache.getEditHandler(mode).getDocDetail();
    }

    private void resetCounter() {
        ocrState = 0;
    }

    private void resetStateFields() {
        pageCount = 0;
        adClosed = false;
        batchResult = null;
        hasAd = false;
        errorMsg = "";
        resetCounter();
        stopped = false;
    }

    private void reportStat(int state, int errorCode, long delay, int pageCount) {
        HashMap<String, Object> eventMap = new HashMap<>(4);
        eventMap.put("rate", "norate");
        if (state == 0) {
            eventMap.put("resulted", 0);
        } else if (state == 1) {
            eventMap.put("resulted", 1);
        }
        eventMap.put("code", errorCode);
        if (delay > -1) {
            eventMap.put("delay", delay);
        }
        eventMap.put("num", pageCount);
        String eventName;
        if (this.mode == 0) {
            eventName = "preOcr";
        } else if (this.mode == 1) {
            eventName = "detailOcr";
        } else {
            return;
        }
        AnalysisManager.eventActionWithMap(eventName, eventMap);
    }

    private void startBatchOcr(boolean batch, int ocrMode) {
        ocrState = 4;
        if (pageCount == 0) {
            view.showErrorMessage(view.getActivity().getString(R.string.ocring_ing));
        }
        // cachePath, the language code derived from the title in startOcr, goes to the task as its
        // title before the upload starts.
        getOrCreateTask().setTitle(cachePath);
        getOrCreateTask().batchUpload(batch, ocrMode, forceOcr);
    }

    public void stopTask() {
        getOrCreateTask().stopOcr();
    }

    public void startOcr(boolean forceOcr, Page page, String title) {
        this.currentPage = page;
        this.sourcePath = title;
        this.cachePath = OcrLanguageHelper.toOcrLanguageCode(title);
        // The reset happens before the checks below, so even a run that returns early leaves the
        // per-run fields cleared.
        resetStateFields();
        if (!ProjectRepository.getInstance().hasPendingPageFiles()) {
            Toaster.showResource(R.string.batch_ocr_faile_when_dealing);
            return;
        }
        this.forceOcr = forceOcr;
        ProjectDocDetail projectDocument = ProjectEditCache.getEditHandler(mode).getDocDetail();
        if (projectDocument == null) {
            Logger.error("checkOcrPermission:detail is null>error!");
            return;
        }
        final List<Page> pageList = projectDocument.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            Logger.error("checkOcrPermission:pageList is null>error!");
            return;
        }
        prepareOcr(projectDocument, pageList);
    }

    public String getDocumentPath() {
        ProjectDocDetail projectDocument = getProjectDetail();
        if (projectDocument == null) {
            return null;
        }
        try {
            // Returns the Excel file path for the current document, or null when there is no
            // document or the lookup throws.
            return ProjectDocHandler.getProjectExcelFile(view.getActivity(), projectDocument.getIdentifier()).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTaskResult() {
        if (task != null) {
            return task.getResult();
        }
        return null;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean cancelOcr() {
        if (stopped) {
            return false;
        }
        // States 1 to 3 are marked stopped without touching the task, and only state 4 also stops
        // the task; any other state, including 0, refuses.
        if (ocrState != 1 && ocrState != 2 && ocrState != 3) {
            if (ocrState != 4) {
                return false;
            }
            stopTask();
        }
        // Marks the run stopped and shows loading; the outcome still arrives through the listener,
        // and the failure branch of onOcrFinished uses stopped for its ad wait.
        stopped = true;
        view.showLoading();
        return true;
    }

    public void onAdStateChanged(boolean loaded) {

    }
}
