/*
 * Runs one Word-OCR batch for a project document and reports the outcome through OcrListener.
 * batchUpload asks ProjectRepository for an existing OCR file. Without one, or when forced, it
 * maps each page by id and uploads every page's result file on the OCR executor. After all uploads
 * finish, it sends the URLs to OcrUploader.recognizeWords and, on status 0, hands the returned URL
 * and text to downloadWord. DownloadCallback and PostDownloadTask finish the download and call
 * notifyAllSuccess or notifyError. isOcring blocks overlapping batches, hasError lets only the
 * first error reach the listener, and isStopped suppresses late network errors.
 */
package page.excel;

import android.content.Context;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.OcrWordResult;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;

import app.export.ExportCallback;
import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.FileUtil;
import app.net.ResultCallback;
import app.ocr2.BatchOcrTask;
import app.upload.FileTransfer;
import executor.ExecutorManager;
import logging.Logger;
import net.fenbelix.OcrUploader;
import ocr.task.BaseOcrModel;
import bolts.Task;
import bolts.Continuation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

/**
 * 处理ocr任务业务
 */
public class ProjectOcrTask extends BaseOcrModel {

    private static final String TAG = "c";
    private boolean isBatch = false;
    private int ocrMode;
    private String result = null;
    private String title;
    private boolean hasError = false;
    private boolean isStopped = false;
    private boolean isOcring;
    /**
     * Keyed by page id and filled per run in onFileReady; resetState clears them.
     */
    private Map<String, Page> pageMap = new ConcurrentHashMap<>();
    private Map<String, String> urlMap = new ConcurrentHashMap<>();
    private Map<String, String> textMap = new ConcurrentHashMap<>();
    private Map<String, String> resultMap = new ConcurrentHashMap<>();
    private AtomicInteger successCount = new AtomicInteger(0);
    private AtomicInteger finishedCount = new AtomicInteger(0);
    private Map<String, BatchOcrTask.PageOcrData> taskMap = new ConcurrentHashMap<>();
    /**
     * Package-private so that DownloadCallback and PostDownloadTask can read detail and update
     * retryTime.
     */
    ProjectDocDetail detail;
    int retryTime;
    /**
     * Id of the latest recognizeWords request, which stopOcr cancels; it is 0 before any request
     * is sent.
     */
    private int requestId;

    private OcrListener listener;
    private final int taskId;

    public ProjectOcrTask(Context context, int taskId, ProjectDocDetail detail, OcrListener listener) {
        this.context = context;
        this.taskId = taskId;
        this.detail = detail;
        this.listener = listener;
    }

    @Override
    public void runOcr(File file) {

    }

    /**
     * 业务逻辑错误
     */
    final synchronized void notifyError(String message) {
        notifyError(-1, message);
    }

    private synchronized void notifyError(int error, String message) {
        // Every error stops the run first, even a repeated one.
        stopOcr();
        // Only the first error after resetState reaches the listener; later ones are logged.
        if (hasError) {
            Logger.error("callError errorMsg=" + message);
        } else {
            hasError = true;
            if (listener != null) {
                // Code 2000101 goes to onCommonError and every other code to onTaskError; the
                // one-argument overload always passes -1 and so always takes the onTaskError path.
                if (error == 2000101) {
                    listener.onCommonError(error, message);
                } else {
                    listener.onTaskError(error, message);
                }
            }
        }
    }

    /**
     * 所有页面都是成功状态
     *
     * @param url  文档地址
     * @param text 识别文本
     */
    final void notifyAllSuccess(String url, String text) {
        if (listener != null) {
            listener.onAllPageOcrSuccess(detail, url, text);
        }
    }

    /**
     * 通知识别已停止
     *
     * @param message 停止原因
     */
    private void notifyStopped(String message) {
        // stopOcr also sets isStopped, so once it has run this method only logs.
        if (!isStopped) {
            isStopped = true;
            if (listener != null) {
                listener.onStopOcr(message);
            }
        } else {
            Logger.error("callStopOcr msg=" + message);
        }
    }

    /**
     * 重置状态值
     */
    private void resetState() {
        // successCount and finishedCount are not touched here; onFileReady sets them for a new
        // run.
        if (taskMap != null) {
            taskMap.clear();
        }
        if (pageMap != null) {
            pageMap.clear();
        }
        if (urlMap != null) {
            urlMap.clear();
        }
        if (textMap != null) {
            textMap.clear();
        }
        if (resultMap != null) {
            resultMap.clear();
        }
        isOcring = false;
        isBatch = false;
        hasError = false;
        isStopped = false;
    }

    private void uploadPages(List<Page> pageList) {
        uploadFiles(pageList);
    }

    private void checkPages(final ExportCallback callback) {
        ProjectRepository.getInstance().getOcrFileAtProject(context, detail, callback);
    }

    private void uploadFiles(List<Page> pageList) {
        if (!CollectionUtils.isNotEmpty(pageList)) {
            return;
        }
        final List<File> files = new ArrayList<>();
        for (int i = 0; i < pageList.size(); i++) {
            // Each page contributes its result file path, in page order.
            files.add(new File(pageList.get(i).getResultFilePath()));
        }
        final List<Task<String>> uploadTasks = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            final int fileIndex = i;
            uploadTasks.add(Task.call(new Callable<String>() {
                @Override
                public String call() {
                    // Runs on the OCR executor; a non-successful HTTP response triggers
                    // notifyError, which stops the run, and the task yields null.
                    Response<BaseEntity<UploadFileBackEntity>> response = FileTransfer.uploadFile(files.get(fileIndex));
                    if (response.isSuccessful()) {
                        BaseEntity<UploadFileBackEntity> entity = response.body();
                        // A successful response with no body also yields null, which later fails
                        // the batch.
                        return entity != null ? entity.getPayload().getFile_url() : null;
                    } else {
                        notifyError("upload file failed");
                        return null;
                    }
                }
            }, ExecutorManager.getOcrWordExecutor()));
        }

        Task.whenAll(uploadTasks).continueWith(new Continuation<Void, List<String>>() {

            @Override
            public List<String> then(Task<Void> task) {
                // Walks uploadTasks in page order and keeps results only from tasks that neither
                // threw nor were cancelled.
                List<String> resultList = new ArrayList<String>();
                // 按顺序遍历上传任务，获取上传结果
                for (Task<String> uploadTask : uploadTasks) {
                    if (!uploadTask.isFaulted() && !uploadTask.isCancelled()) {
                        resultList.add(uploadTask.getResult());
                    }
                }
                return resultList;
            }
        }).continueWith(new Continuation<List<String>, Object>() {
            @Override
            public Object then(Task<List<String>> task) {
                List<String> fileUrls = task.getResult();
                // Recognition proceeds only when every page returned a URL. An empty list, a
                // missing URL, an error or a cancel fails the batch.
                if (task.isCancelled() || task.isFaulted() || !CollectionUtils.isNotEmpty(fileUrls) || fileUrls.contains(null)) {// 撤销、异常或上传结果为空
                    notifyError("file list upload not success");
                } else {
                    // The request id is stored so that stopOcr can cancel this recognition.
                    requestId = OcrUploader.recognizeWords(fileUrls, new ResultCallback<BaseEntity<OcrWordResult>>(context, false, true) {
                        @Override
                        public void onSuccess(BaseEntity<OcrWordResult> ocrWordResultBaseEntity) {
                            super.onSuccess(ocrWordResultBaseEntity);
                            BaseEntity<OcrWordResult> result = ocrWordResultBaseEntity;
                            int config = result.getStatus();
                            // Status 0 carries the Word URL and text; any other status is an error
                            // unless the run was already stopped.
                            if (config == 0) {
                                OcrWordResult data = result.getPayload();
                                String url = data.getUrl();
                                String text = data.getText();
                                downloadWord(url, text);
                            } else {
                                if (!isStopped) {
                                    notifyError("net work fail");
                                }
                            }
                        }

                        @Override
                        public void onRequestFinished(BaseEntity<OcrWordResult> result) {
                            super.onRequestFinished(result);
                            // Reports an error from this callback too, unless the run was stopped;
                            // the hasError flag in notifyError keeps a second report from reaching
                            // the listener.
                            if (!isStopped) {
                                notifyError("ocrWord fail: network");
                            }
                        }
                    });
                }
                return null;
            }
        }, ExecutorManager.getOcrWordExecutor());

    }

    final void downloadWord(final String url, String content) {
        try {
            if (detail == null) {
                return;
            }
            // A null text is stored as an empty file rather than skipped.
            if (content == null) {
                content = "";
            }
            final File cacheDir = this.context.getCacheDir();
            // Fixed names in the cache directory, so each run overwrites the previous text and
            // document files.
            File textFile = new File(cacheDir, "project_word_content.txt");
            FileUtil.writeTextToFile(textFile.getAbsolutePath(), content);

            // DownloadCallback retries through this method while retryTime is 3 or less: starting
            // from 0, that is one first try plus four retries, and the fifth failure reaches
            // notifyError through PostDownloadTask on the UI thread.
            FileTransfer.downloadFileAsync(url, new File(cacheDir, "project_word.docx").getAbsolutePath(),
                    new DownloadCallback(this, url, content));
        } catch (Exception e) {
            Logger.error(TAG, " download excel fail:.e:" + e.getMessage());
            e.printStackTrace();
            notifyError("download word fail");
        }
    }

    /**
     * 批量上传页面并识别为 Word 文档
     */
    public void batchUpload(boolean batch, int ocrMode, boolean forceOcr) {
        Logger.debug("batchUpload");
        // A second call while a batch runs is ignored with only a warning; the listener hears
        // nothing.
        if (isOcring) {
            Logger.warn("batchUpload isOcring = true>warn!");
            return;
        }
        // The reset comes before validation, so the hasError guard is clear and the errors below
        // reach the listener.
        resetState();
        if (detail == null) {
            notifyError("batchUpload projectDocDetail is null>error!");
            return;
        }
        final List<Page> pageList = detail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            notifyError("batchUpload pageList is null>error!");
            return;
        }
        isOcring = true;
        this.isBatch = batch;
        this.ocrMode = ocrMode;
        // ProjectRepository reports in this callback whether a finished OCR file already exists.
        checkPages(new ExportCallback() {
            @Override
            public void onFileReady(File file) {
                if (file == null || !file.exists() || forceOcr) {
                    // stopOcr may have run while the repository looked up the file; in that case
                    // the run ends through notifyStopped instead of uploading.
                    if (!isOcring) {
                        notifyStopped("callback isOcring is false>warn!");
                        return;
                    }
                    for (Page page : pageList) {
                        BatchOcrTask.PageOcrData data = new BatchOcrTask.PageOcrData();
                        data.setPageId(page.getPageId());
                        taskMap.put(page.getPageId(), data);
                        pageMap.put(page.getPageId(), page);
                    }
                    successCount.set(pageList.size());
                    finishedCount.set(0);
                    uploadPages(pageList);
                } else {
                    // An existing file without force reports success with a null URL and null
                    // text.
                    notifyAllSuccess(null, null);
                }
            }

            @Override
            public void onError(String message) {
                notifyError(message);
            }
        });

    }

    public String getResult() {
        return result;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void stopOcr() {
        Logger.debug("stopOcr");
        // Cancels the stored request id and clears isOcring so that a new batchUpload can start;
        // hasError is cleared only by resetState.
        OcrUploader.cancelRequests(Collections.singletonList(requestId));
        isOcring = false;
        isBatch = false;
        isStopped = true;
    }

    public interface OcrListener {
        void onStopOcr(String msg);

        void onCommonError(int error, String msg);

        void onTaskError(int error, String msg);

        void onAllPageOcrSuccess(ProjectDocDetail detail, String url, String text);
    }

}
