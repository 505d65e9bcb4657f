/*
 * Drives OCR for the document being edited and shows the outcome on an OcrView. startOcr resets
 * state, checks pending page files and the page list, then checkOcrCache. checkOcrCache either
 * shows the cached result or starts a run of a lazily created BatchOcrTask. The task's callbacks
 * set ocrSuccess, errorCode and errorMessage. tryShowOcrResult then shows the result once OCR has
 * finished and any inserted ad is closed, records an analytics event and resets state. state
 * records the stage that onAdClosed acts on.
 */
package app.ocr2;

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
import bolts.Task;
import ui.ProjectEditCache;
import ui.dialog.Toaster;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import analytics.storage.Analytics;

public class OcrPresenterImpl extends BasePresenter<OcrView> implements OcrPresenter {

    private Context context;

    private int ocrType;

    /**
     * 0 after a reset and 4 once a batch starts. onAdClosed treats 1 to 4 as active and stops the
     * batch only at 4.
     */
    private int state = 0;
    /**
     * OCR language code derived from startOcr's language and handed to the task as its source.
     */
    private String source;
    private String pageKey;

    /**
     * 强制OCR标志
     */
    private boolean forceOcr = false;
    /**
     * 广告是否关闭
     */
    private boolean adClosed = false;
    /**
     * OCR是否成功，没有OCR时为null
     */
    private Boolean ocrSuccess = null;
    /**
     * 标志本OCR是否插入了广告
     */
    private boolean hasAd = false;
    /**
     * OCR成功的页数
     */
    private int ocrSuccessCount = 0;
    /**
     * 失败原因
     */
    private String errorMessage = "";
    /**
     * 错误码
     */
    private int errorCode = -1;
    /**
     * 当前页面
     */
    private Page page = null;

    private BatchOcrTask batchOcrTask;
    /**
     * Holds the start time in milliseconds while a batch runs. tryShowOcrResult overwrites it with
     * the elapsed time.
     */
    private long startTime = 0L;
    /**
     * Counts the startOcr calls that got past the document and page checks.
     */
    private int batchIndex = 0;

    private int sourceType;

    /**
     * Set by onAdClosed once it takes over the screen, and cleared by resetOcrState.
     */
    private boolean resultShown = false;

    public OcrPresenterImpl(OcrView view, int type, int sourceType, Activity activity) {
        super(view);
        ocrType = type;
        context = activity;
        this.sourceType = sourceType;
    }

    /**
     * 检测OCR文件是否存在
     *
     * @param projectDocDetail         项目详情
     * @param pages                    页面列表
     */
    private void checkOcrCache(final ProjectDocDetail projectDocDetail, final List<Page> pages, final int batchIndex,
                               final boolean maybeInsertInterAdAtLast) {
        // Runs on the UI thread. A cached project OCR file is used only when reload was not
        // requested. Otherwise a batch starts with analysis on and a mode argument of 0.
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File ocrFile = ProjectDocHandler.getProjectOcrFile(BaseApplication.getInstance(),
                        projectDocDetail.getIdentifier());
                if (ocrFile.exists() && !forceOcr) {
                    onCachedOcrFinished(CollectionUtils.size(pages), "");
                    return Boolean.TRUE;
                } else {
                    startBatchOcr(true, 0);
                    startTime = System.currentTimeMillis();
                    return null;
                }
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 判断条件尝试展示OCR结果
     * <p>
     * 在OCR完成及广告关闭时调用
     */
    private void tryShowOcrResult() {
        // A null ocrSuccess means the batch is still running. With an ad inserted but not closed,
        // it waits for the next call. The elapsed time is sent as delay: for example, a start at
        // 1000 and now at 4500 gives 3500. Success is tracked with code 0 and failure with
        // errorCode. State is reset only after a result is actually shown.
        if (ocrSuccess == null) {
            Logger.debug("callAdCloseOrOcrSuccess:batch ocr not finished!");
            return;
        }

        if (ocrSuccess) {
            if (hasAd && !adClosed) {
                Logger.debug("callAdCloseOrOcrSuccess:ad not closed!");
                return;
            }
            if (!isViewAttached()) {
                return;
            }
            startTime = System.currentTimeMillis() - startTime;
            trackOcrEvent(0, 0, startTime, ocrSuccessCount);
            view.showAllRecognized();
        } else {
            if (hasAd && !adClosed) {
                Logger.debug("callAdCloseOrOcrSuccess:ad not closed!");
                return;
            }
            if (!isViewAttached()) {
                return;
            }
            startTime = System.currentTimeMillis() - startTime;
            trackOcrEvent(0, errorCode, startTime, ocrSuccessCount);
            view.showOcrFailed(errorMessage);
        }
        resetOcrState();
    }

    /**
     * 缓存OCR结果时调用
     *
     * @param pageCount 页面数量
     * @param pageKey   页面Key
     */
    private void onCachedOcrFinished(final int pageCount, final String pageKey) {
        // Type 1 marks a cached result, and delay -1 leaves the delay property out of the event.
        trackOcrEvent(1, 0, -1, pageCount);
        view.showOcrSuccess(pageKey);
    }

    /**
     * OCR回调监听
     */
    private BatchOcrTask getBatchOcrTask() {
        // Created once and bound to the document that ProjectEditCache returns at that moment.
        // Later runs reuse the same task.
        if (batchOcrTask == null) {
            batchOcrTask = new BatchOcrTask(BaseApplication.getInstance(), ocrType, getProjectDocDetail(), new BatchOcrTask.OcrCallback() {
                @Override
                public void onStopOcr(String reason) {
                    Logger.debug("getBatchOcrModel->onStopOcr:" + reason);
                    // A stop counts as a failure with error code 1.
                    ocrSuccess = false;
                    errorCode = 1;
                    errorMessage = reason;

                    tryShowOcrResult();
                }

                @Override
                public void onCommonError(int code, String msg) {
                    Logger.debug("getBatchOcrModel->onCommonError:" + msg);
                    errorCode = code;
                    errorMessage = msg;
                    ocrSuccess = false;

                    // Unlike onOcrError, this shows the error at once without waiting for an ad.
                    // The event is tracked even when no view is attached.
                    trackOcrEvent(0, errorCode, System.currentTimeMillis() - startTime, ocrSuccessCount);
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showOcrError(msg);
                    resetOcrState();
                }

                @Override
                public void onOcrError(int code, String msg) {
                    Logger.debug("getBatchOcrModel->onCommonError:" + msg);
                    errorCode = code;
                    errorMessage = msg;
                    ocrSuccess = false;

                    tryShowOcrResult();
                }

                @Override
                public void onPageOcrSuccess(Page page, int ocrSuccessCount, int pageCount) {
                    Logger.debug("getBatchOcrModel->onPageOcrSuccess:ocrSuccessCount=" + ocrSuccessCount + " totalCount=" + pageCount);
                    // Kept for the page count in the tracking event and for the first-page message
                    // in startBatchOcr.
                    OcrPresenterImpl.this.ocrSuccessCount = ocrSuccessCount;

                    if (!isViewAttached()) {
                        return;
                    }

                    view.updateProgress(pageCount, ocrSuccessCount);
                }

                @Override
                public void onAllPageOcrSuccess(ProjectDocDetail projectDocDetail) {
                    Logger.debug("getBatchOcrModel->onAllPageOcrSuccess!");
                    ocrSuccess = true;
                    errorCode = 0;

                    tryShowOcrResult();
                    // Clears the task's running flag after all pages succeed, so later callbacks
                    // of this run report a stop.
                    batchOcrTask.stopOcr();
                }
            });
        }
        return batchOcrTask;
    }

    private ProjectDocDetail getProjectDocDetail(){
        return ProjectEditCache.getEditHandler(ocrType).getDocDetail();
    }

    /**
     * 更新BatchIndex
     */
    private void incrementBatchIndex() {
        batchIndex++;
    }

    /**
     * 重置OCR状态
     */
    private void resetRetryCount() {
        state = 0;
    }

    /**
     * errorCode, startTime, forceOcr and batchIndex are left as they are.
     */
    private void resetOcrState() {
        ocrSuccessCount = 0;
        adClosed = false;
        ocrSuccess = null;
        hasAd = false;
        errorMessage = "";
        resetRetryCount();
        resultShown = false;
    }

    /**
     * 记录OCR
     *
     * @param type    类型
     * @param code    错误码
     * @param delay   延迟
     * @param pageNum 页数
     */
    private void trackOcrEvent(int type, int code, long delay, int pageNum) {

        // Example: ocrType 1 with type 0, code 0, delay 3500 and pageNum 5 sends "detailOcr" with
        // rate norate, resulted 0, code 0, delay 3500 and num 5. An ocrType other than 0 or 1
        // sends nothing.
        Map<String, Object> properties = new HashMap<>(4);
        properties.put("rate", "norate");

        if (type == 0) {
            properties.put("resulted", 0);
        } else if (type == 1) {
            properties.put("resulted", 1);
        }

        properties.put("code", code);

        if (delay > -1) {
            properties.put("delay", delay);
        }
        properties.put("num", pageNum);
        String eventName = "";
        if (ocrType == 0) {
            eventName = "preOcr";
        } else if (ocrType == 1) {
            eventName = "detailOcr";
        } else {
            return;
        }
        Analytics.trackEvent(eventName, properties);
    }

    /**
     * 开始OCR
     *
     * @param needAnalyse 需要分析
     */
    private void startBatchOcr(boolean needAnalyse, int delayTime) {
        // delayTime is passed as the task's mode argument. The recognising message appears only
        // while no page has succeeded yet.
        state = 4;
        if (ocrSuccessCount == 0) {
            view.showErrorMessage(view.getActivity().getString(R.string.handler_page_recognizing));
        }
        getBatchOcrTask().setSource(source);


        getBatchOcrTask().startBatchUpload(needAnalyse, delayTime, forceOcr);
    }

    /**
     * 停止OCR
     */
    public void stopBatchOcr() {
        getBatchOcrTask().stopOcr();
    }

    /**
     * Later steps depend on this order: state is reset first, then pending page files are checked,
     * then forceOcr is set. A missing document or an empty page list is only logged, with nothing
     * shown on the view.
     */
    public void startOcr(boolean reload, Page page, String language) {
        this.page = page;
        this.pageKey = language;
        source = OcrLanguageHelper.toOcrLanguageCode(language);
        resetOcrState();

        // 文件还没保存好不能OCR
        if (!ProjectRepository.getInstance().hasPendingPageFiles()) {
            Toaster.showResource(com.ellevik.scannerhd.scanner.R.string.batch_ocr_faile_when_dealing);
            return;
        }

        /// 判断OCR是不是要强制重新OCR
        this.forceOcr = reload;
        ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(ocrType).getDocDetail();
        if (projectDocDetail == null) {
            Logger.error("checkOcrPermission:detail is null>error!");
            return;
        }
        final List<Page> pageList = projectDocDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            Logger.error("checkOcrPermission:pageList is null>error!");
            return;
        }

        // 每次开始OCR都算作一轮Batch
        incrementBatchIndex();

        // 检测是否有OCR缓存
        checkOcrCache(projectDocDetail, pageList, batchIndex, true);
    }

    public boolean isResultShown() {
        return resultShown;
    }

    public void onAdStatusChanged(boolean hasInsert) {}

    /**
     * Returns false when a result was already shown or state is not 1 to 4. Otherwise it stops the
     * batch if one is running (state 4), marks the result as shown, shows loading and returns
     * true.
     */
    public boolean onAdClosed() {
        if (resultShown) {
            return false;
        }
        switch (state) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                stopBatchOcr();
                break;
            default:
                return false;
        }
        resultShown = true;
        view.showLoading();
        return true;
    }
}
