/*
 * Runs OCR over every page of a project document and reports progress, errors and completion to an
 * OcrCallback. startBatchUpload resets state, sets running, and loads the project's stored OCR
 * text into a BatchStartCallback. That callback registers each page in pageOcrDataMap and pageMap
 * and asks for each page's stored text through a PageOcrCallback. Pages without stored text are
 * re-encoded and sent by upload, then analysed by analysePageOcr when analyseAfterUpload is set.
 * Every async callback checks running first and reports a stop instead of continuing.
 * errorReported and stopReported let each of error and stop reach the callback at most once per
 * run, until resetState.
 */
package app.ocr2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.BatchOcrUploadResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrAnalyseResult;

import app.docs.callback.DocDetailHandler;
import app.docs.callback.StringListCallback;
import app.export.ProjectRepository;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.net.ResultCallback;
import executor.ExecutorManager;
import logging.Logger;
import net.fenbelix.OcrUploader;
import bolts.Continuation;
import bolts.Task;
import ocr.task.BaseOcrModel;
import util.MemoryUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class BatchOcrTask extends BaseOcrModel {

    private static final String TAG = "c";

    /**
     * Document type handed to ProjectRepository.saveProjectOcrResult when the whole project's
     * result is saved.
     */
    private int docType;

    Context context4;
    ProjectDocDetail projectDocDetail;
    /**
     * Keyed by page id and filled by BatchStartCallback before any page is processed. Its size is
     * therefore the page count of the run and the target that successPageIds must reach.
     * Package-visible so the callback classes can fill and read it.
     */
    Map<String, PageOcrData> pageOcrDataMap = new ConcurrentHashMap<>();
    /**
     * Page id to Page, filled together with pageOcrDataMap. It is used to find a page's scan type
     * and to pass the Page to onPageOcrSuccess.
     */
    Map<String, Page> pageMap = new ConcurrentHashMap<>();
    /**
     * Used as a set, with key equal to value, of page ids whose OCR is done. A duplicate id is
     * counted only once.
     */
    private Map<String, String> successPageIds = new ConcurrentHashMap<>();
    /**
     * Page ids that were uploaded while analyseAfterUpload was false.
     */
    private Map<String, String> savedPageIds = new ConcurrentHashMap<>();
    private Map<String, String> pendingPageIds = new ConcurrentHashMap<>();
    /**
     * Stop switch of the current run. startBatchUpload sets it, and stopOcr clears it, so every
     * error also clears it. It is package-visible so BatchStartCallback and PageOcrCallback can
     * check it before each step.
     */
    boolean running = false;
    /**
     * After a successful upload, this chooses between running analysePageOcr and only recording
     * the page in savedPageIds.
     */
    private boolean analyseAfterUpload = false;
    private OcrCallback ocrCallback;
    /**
     * Once-only guards for callError and notifyStopOcr. They are cleared only by resetState at the
     * start of a run.
     */
    private boolean errorReported = false;
    private boolean stopReported = false;

    private String source;
    /**
     * Set per run by startBatchUpload and passed through to OcrUploader.analyseOcr.
     */
    private int mode;

    /**
     * Passed unchanged to ProjectRepository.saveOcrResult for each page.
     */
    private int requestCode = 10007;

    public BatchOcrTask(Context context, int type, ProjectDocDetail projectDocDetail, OcrCallback ocrCallback) {
        context4 = context;
        docType = type;
        this.projectDocDetail = projectDocDetail;
        this.ocrCallback = ocrCallback;
    }

    /**
     * Records the page and reports progress. When the success count equals the page count, it
     * saves the whole project's OCR result. For example, with 3 registered pages, the third
     * distinct page id makes 3 == 3 and triggers the save. A failed save becomes a batch error,
     * and a successful one reports onAllPageOcrSuccess.
     */
    private void onPageOcrSuccess(String pageId) {
        if (this.successPageIds != null) {
            this.successPageIds.put(pageId, pageId);
        }
        notifyPageOcrSuccess(pageId);
        if (this.pageOcrDataMap == null || this.successPageIds == null || this.pageOcrDataMap.size() != this.successPageIds
                .size()) {
            return;
        }
        saveProjectOcrResult(new DocDetailHandler() {
            @Override
            public void onDocNameResult(String msg) {
                Logger.debug("saveOcrResultFailed saveOcrResultFailed errorMsg == " + msg);
                reportError(msg);
            }

            @Override
            public void onDocDetailResult(ProjectDocDetail detail) {
                Logger.debug("saveProjectOcrResult saveOcrResultSuccess");
                notifyAllSuccess();
            }
        });

    }

    private void markPageSaved(String pageId) {
        if (this.savedPageIds != null) {
            this.savedPageIds.put(pageId, pageId);
        }
    }

    /**
     * Always uses code -1, so the error goes to onOcrError, never onCommonError.
     */
    final synchronized void reportError(String msg) {
        callError(-1, msg);
    }

    /**
     * Stops the run before reporting, so callbacks still in flight see running as false and report
     * a stop instead of working on. Only the first error of a run reaches the callback; later ones
     * are only logged. Code 2000101 goes to onCommonError, and every other code goes to
     * onOcrError.
     */
    private synchronized void callError(int code, String msg) {
        stopOcr();
        if (!errorReported) {
            errorReported = true;
            if (ocrCallback != null) {
                if (code == 2000101) {
                    ocrCallback.onCommonError(code, msg);
                } else {
                    ocrCallback.onOcrError(code, msg);
                }
            }
        } else {
            Logger.error("callError errorMsg=" + msg);
        }
    }

    final void notifyAllSuccess() {
        if (ocrCallback != null) {
            ocrCallback.onAllPageOcrSuccess(projectDocDetail);
        }
    }

    /**
     * Sends the finished count and the page count, for example 2 and 5 after two of five pages. A
     * null map counts as 0.
     */
    private void notifyPageOcrSuccess(String pageId) {
        if (ocrCallback != null) {
            int successCount = (this.successPageIds != null) ? this.successPageIds.size() : 0;
            int itemCount = (this.pageOcrDataMap != null) ? this.pageOcrDataMap.size() : 0;
            ocrCallback.onPageOcrSuccess(pageMap.get(pageId), successCount, itemCount);
        }
    }

    /**
     * Only the first stop of a run reaches the callback; later ones are only logged.
     */
    final synchronized void notifyStopOcr(String msg) {
        if (!stopReported) {
            stopReported = true;
            if (ocrCallback != null) {
                ocrCallback.onStopOcr(msg);
            }
        } else {
            Logger.error("callStopOcr msg=" + msg);
        }
    }

    /**
     * Called at the start of each run so counts and once-only flags start fresh. It also clears
     * running, which is why startBatchUpload checks running before calling it.
     */
    private void resetState() {
        if (this.pageOcrDataMap != null) {
            this.pageOcrDataMap.clear();
        }
        if (this.pageMap != null) {
            this.pageMap.clear();
        }
        if (this.successPageIds != null) {
            this.successPageIds.clear();
        }
        if (this.savedPageIds != null) {
            this.savedPageIds.clear();
        }
        if (this.pendingPageIds != null) {
            this.pendingPageIds.clear();
        }
        this.running = false;
        this.analyseAfterUpload = false;
        this.errorReported = false;
        this.stopReported = false;
    }

    final void uploadPage(Page page) {
        upload(page);
    }

    /**
     * A page whose stored OCR text was found counts as done without any upload.
     */
    final void dealNativeOcrSuccess(Page page) {
        if (page == null) {
            Logger.error("dealGetNativeOcrResultSuccess page is null>error!");
        } else {
            onPageOcrSuccess(page.getPageId());
        }
    }

    /**
     * Loads the stored OCR text of one page. In the batch flow the handler is a PageOcrCallback.
     */
    final void getNativeOcrResult(Context context, Page page, StringListCallback handler) {
        ProjectRepository.getInstance().loadPageOcrText(context, page, handler);
    }

    /**
     * Loads the stored OCR text of the whole project. The handler is the BatchStartCallback that
     * decides whether any page needs work.
     */
    private void loadNativeOcrResult(StringListCallback handler) {
        ProjectRepository.getInstance().loadProjectOcrText(context4, projectDocDetail, false, handler);
    }

    /**
     * Asks the server to recognise a file already uploaded under uploadFileName. It sends the
     * page's scan type ("default" without a page or config), userLevel, mode and source. A
     * non-null payload always marks the page done, even when its result list is empty.
     */
    private void analysePageOcr(final String pageId, String uploadFileName) {
        if (TextUtils.isEmpty(pageId)) {
            reportError("ocrAnalyse pageId is null>error!");
            return;
        }
        if (TextUtils.isEmpty(uploadFileName)){
            reportError("ocrAnalyse uploadFileName is null>error!");
            return;
        }

        String scanType = "default";
        Page page = this.pageMap.get(pageId);
        if (page != null) {
            PageConfig pageConfig = page.getPageConfig();
            if (pageConfig != null) {
                scanType = pageConfig.getScanType();
            }
        }
        OcrUploader.analyseOcr(scanType, userLevel, uploadFileName, mode, source, new ResultCallback<BaseEntity<OcrAnalyseResult>>(context4, false, true) {
            @Override
            public void onSuccess(BaseEntity<OcrAnalyseResult> ocrAnalyseResultBaseEntity) {
                super.onSuccess(ocrAnalyseResultBaseEntity);

                // Results that arrive after a stop are dropped without any report.
                if (!running) {
                    Logger.debug("NetworkCallback", "batchOcrAnalyse error: ");
                    return;
                }

                OcrAnalyseResult ocrAnalyseResult = ocrAnalyseResultBaseEntity.getPayload();
                if (ocrAnalyseResult == null) {
                    reportError("ocrAnalyse ocrAnalyseResult is null>error!");
                    return;
                }

                final List<String> ocrResultList = ocrAnalyseResult.getOcrResultList();
                // With an empty list nothing is stored or saved, but the page still counts as done
                // below.
                if (CollectionUtils.isNotEmpty(ocrResultList)) {
                    Page page = pageMap.get(pageId);
                    if (page != null){
                        page.setOcrContentList(ocrResultList);
                    }
                    savePageOcrResult(pageId, ocrResultList);
                }

                onPageOcrSuccess(pageId);
            }

            @Override
            public void onRequestFinished(BaseEntity<OcrAnalyseResult> ocrAnalyseResultBaseEntity) {
                super.onRequestFinished(ocrAnalyseResultBaseEntity);
                // This override turns the outcome into a batch error, unless the run is already
                // stopped, in which case it reports a stop. It uses the entity's status and
                // message, or -2 and null when there is no entity.
                if (!running) {
                    notifyStopOcr("batchOcrAnalyse callback onFail isOcring is false>warn!");
                    return;
                }
                int errorCode = -2;
                String errorMsg = null;
                if (null != ocrAnalyseResultBaseEntity) {
                    errorCode = ocrAnalyseResultBaseEntity.getStatus();
                    errorMsg = ocrAnalyseResultBaseEntity.getMsg();
                }
                callError(errorCode,  "batchOcrAnalyse failed pageId=" + pageId + " errorMsg=" + errorMsg);
            }
        });
    }

    @Override
    public void runOcr(File file){}
    /**
     * 上传页面到Ocr
     * @param page 页面
     */
    private void upload(final Page page) {
        Logger.debug(TAG, " ocrUpload invoked: ");


        if (page == null) {
            reportError("ocrUpload page is null>error!");
            return;
        }
        // A path that fails the FileUtils.isFileExists check ends the batch before any work is scheduled.
        final String contentPath = page.judgeAndGetContentImgPath();
        if (!FileUtils.isFileExists(contentPath)) {
            reportError("ocrUpload contentFile not exists>error! contentFile=" + contentPath);
            return;
        }

        // Decoding as RGB565 and writing the file through saveBitmapToFile runs off the UI thread.
        // The fixed create-page pool is chosen when MemoryUtils.hasEnoughMemoryFor(100L) is true,
        // and the other create-page executor otherwise. The continuation runs on the UI thread.
        Task.call(new Callable<File>() {
            @Override
            public File call() {
                Bitmap bitmap = BitmapUtils.decodeBitmapRgb565(contentPath);
                return saveBitmapToFile(bitmap);
            }
        }, MemoryUtils.hasEnoughMemoryFor(100L) ? ExecutorManager.getCreatePageFixThreadExecutor() : ExecutorManager.getCreatePageExecutor()).continueWith(new Continuation<File, Void>() {
            @Override
            public Void then(Task<File> task) {
                // Either condition ends the batch, using the message of task.getError().
                if (task.isFaulted() || task.isCancelled()) {
                    reportError(ExceptionUtils.getMessage(task.getError()));
                    return null;
                }
                // Same scan type rule as analysePageOcr: "default" unless the page has a
                // PageConfig.
                String scanType = "default";
                PageConfig pageConfig = page.getPageConfig();
                if (pageConfig != null) {
                    scanType = pageConfig.getScanType();
                }

                Logger.debug(TAG, " memory task success: ");
                Logger.debug(TAG, "get net vip info: ");
                OcrUploader.uploadBatchOcr(task.getResult(), scanType, userLevel, new ResultCallback<BaseEntity<BatchOcrUploadResult>>(context4, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<BatchOcrUploadResult> batchOcrUploadResultBaseEntity) {
                        super.onSuccess(batchOcrUploadResultBaseEntity);

                        Logger.debug("NetworkCallback", " batchOcrUpload success: ");
                        // An upload that finishes after a stop reports the stop and goes no
                        // further.
                        if (!running) {
                            notifyStopOcr("batchOcrUpload callback onSuccess isOcring is false>warn!");
                            Logger.debug("NetworkCallback", "batch ocr on success is ocr ing false: " );
                            return;
                        }
                        BatchOcrUploadResult uploadResult = batchOcrUploadResultBaseEntity.getPayload();
                        String pageId = page.getPageId();
                        if (uploadResult == null) {
                            reportError("batchOcrUpload batchOcrUploadResult is null>error! pageId=" + pageId);
                            return;
                        }

                        String uploadFileName = uploadResult.getFile_name();
                        if (TextUtils.isEmpty(uploadFileName)) {
                            reportError("batchOcrUpload uploadFileName is null>error!");
                            return;
                        }

                        // A page missing here was not registered for this run, for example after
                        // resetState cleared the maps, and this ends the batch.
                        PageOcrData ocrData = pageOcrDataMap.get(pageId);
                        if (ocrData == null) {
                            reportError("batchOcrUpload ocrData is null>error! pageId=" + pageId);
                            return;
                        }
                        ocrData.setUploadFileName(uploadFileName);

                        // Only in analysis mode can this page reach onPageOcrSuccess. Otherwise it
                        // is just recorded in savedPageIds.
                        if (analyseAfterUpload) {
                            analysePageOcr(pageId, uploadFileName);
                        } else {
                            markPageSaved(pageId);
                        }
                    }

                    @Override
                    public void onRequestFinished(BaseEntity<BatchOcrUploadResult> batchOcrUploadResultBaseEntity) {
                        super.onRequestFinished(batchOcrUploadResultBaseEntity);
                        if (!running) {
                            notifyStopOcr("batchOcrUpload callback onFail isOcring is false>warn!");
                            return;
                        }
                        String pageId = page.getPageId();

                        // When there is no entity, -2 and a null message are reported.
                        int errorCode = -2;
                        String errorMsg = null;
                        if (null != batchOcrUploadResultBaseEntity) {
                            errorCode = batchOcrUploadResultBaseEntity.getStatus();
                            errorMsg = batchOcrUploadResultBaseEntity.getMsg();
                        }
                        callError(errorCode,  "batchOcrUpload failed pageId=" + pageId + " errorMsg=" + errorMsg);
                    }
                });

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Saves one page's result. The outcome is only logged, so a failed page save does not stop the
     * batch.
     */
    private void savePageOcrResult(final String pageId, final List<String> ocrResultList) {

        ProjectRepository.getInstance().saveOcrResult(requestCode, context4, projectDocDetail, pageId, ocrResultList, new DocDetailHandler() {
            @Override
            public void onDocNameResult(String errorMsg) {
                Logger.debug("savePageOcrResult saveOcrResultFailed errorMsg == " + errorMsg);
            }

            @Override
            public void onDocDetailResult(ProjectDocDetail projectDocDetail) {
                Logger.debug("savePageOcrResult saveOcrResultSuccess");
            }
        });
    }

    private void saveProjectOcrResult(DocDetailHandler handler) {
        ProjectRepository.getInstance().saveProjectOcrResult(docType, context4, projectDocDetail, null, true, handler);

    }

    /**
     * Synchronized. A call made while a run is active is ignored without any callback. resetState
     * must come before the checks so that reportError's once-only flag is fresh. running is set
     * before the project text is loaded so BatchStartCallback sees the run as active.
     */
    public synchronized void startBatchUpload(boolean analyze, int mode, boolean forceOcr) {
        Logger.debug("batchUpload");
        if (this.running) {
            Logger.warn("batchUpload isOcring = true>warn!");
            return;
        }
        resetState();

        if (this.projectDocDetail == null) {
            reportError("batchUpload projectDocDetail is null>error!");
            return;
        }

        List<Page> pageList = this.projectDocDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            reportError("batchUpload pageList is null>error!");
            return;
        }

        this.running = true;
        this.analyseAfterUpload = analyze;
        this.mode = mode;

        loadNativeOcrResult(new BatchStartCallback(this, forceOcr, pageList));
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Only flips the flags, and work already in flight ends at its next running check. The log
     * line carries the caller's stack trace.
     */
    public void stopOcr() {
        Logger.debug("stopOcr" + Log.getStackTraceString(new Throwable()));
        this.running = false;
        this.analyseAfterUpload = false;
    }

    /**
     * Receiver of batch results. onOcrError and onCommonError are called at most once per run in
     * total, and onStopOcr at most once per run.
     */
    public interface OcrCallback {
        void onStopOcr(String msg);
        void onCommonError(int errorCode, String errorMsg);
        void onOcrError(int errorCode, String errorMsg);
        void onPageOcrSuccess(Page page, int ocrSuccessCount, int pageCount);
        void onAllPageOcrSuccess(ProjectDocDetail projectDocDetail);
    }


    /**
     * Per-page record of a run. Its presence in pageOcrDataMap marks the page as part of the
     * batch, and a successful upload fills uploadFileName.
     */
    public static class PageOcrData {
        private String pageId;
        private String uploadFileName;

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setUploadFileName(String uploadFileName) {
            this.uploadFileName = uploadFileName;
        }
    }
}
