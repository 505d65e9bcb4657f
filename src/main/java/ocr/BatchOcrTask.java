/*
 * Runs one batch OCR pass over every page of a project document and merges the per-page results
 * into a single spreadsheet. batchUpload resets state and lets an existing OCR file satisfy the
 * request unless an upload is forced. Otherwise it registers each page and starts its bitmap load,
 * and PageBitmapCallback and OcrResultCallback analyse each page and call onPageFinished. When the
 * finished count reaches the total, the recorded page links are merged on the server and the
 * merged file is downloaded with retries. The ocring, errorReported and stopReported flags are
 * shared with those callbacks and decide which outcome the listener hears: success, failure or a
 * stop.
 */
package ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.OcrMergeResult;

import analytics.labels.AnalysisManager;
import app.colorfilter.PageRenderer;
import app.export.ExportCallback;
import app.export.ProjectRepository;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.ScreenUtils;
import app.net.ResultCallback;
import app.upload.FileTransfer;
import app.wrapper.EventDetailUpdate;
import executor.ExecutorManager;
import logging.Logger;
import net.fenbelix.OcrUploader;
import bolts.Task;
import app.ocr2.BatchOcrTask.PageOcrData;
import ocr.task.BaseOcrModel;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import analytics.storage.Analytics;

public class BatchOcrTask extends BaseOcrModel {
    private static final String TAG = "c";
    private BatchOcrListener listener;
    private ProjectDocDetail projectDocDetail;
    /**
     * A successful page's link is recorded only while this is true. The page is counted as
     * finished either way.
     */
    boolean analyseAfterUpload = false;
    /**
     * excel下载地址
     */
    private String resultUrl = null;
    /**
     * 错误状态
     */
    private boolean errorReported = false;
    /**
     * Set by stopOcr and by the first notifyStopOcr. While it is true, reportError drops errors
     * and notifyStopOcr only logs; resetState clears it.
     */
    private boolean stopReported = false;

    /**
     * OCR需要的PageId的集合 pageId
     */
    private Map<String, Page> pageMap = new ConcurrentHashMap<>();
    private Map<String, String> pageFileMap = new ConcurrentHashMap<>();
    /**
     * 服务器excel URL的集合
     */
    private Map<String, String> successUrlMap = new ConcurrentHashMap<>();

    private Map<String, String> pageTextMap = new ConcurrentHashMap<>();
    /**
     * 待上传的总页数
     */
    private AtomicInteger pageTotal = new AtomicInteger(0);

    /**
     * 已OCR完成的页数
     */
    private AtomicInteger pageDone = new AtomicInteger(0);
    /**
     * Page数据和OCR结果数据的集合 key-pageId
     */
    private Map<String, PageOcrData> pageOcrDataMap = new ConcurrentHashMap<>();
    /**
     * ocr 状态
     */
    boolean ocring;
    private int ocrType;
    /**
     * Read by OcrResultCallback when the server refuses for too many tries: 1 opens the purchase
     * screen with type 2, and any other value with type 3.
     */
    final int docType;
    /**
     * Counts retries of the merged-file download and is reset to 0 whenever a merge returns a
     * payload.
     */
    private int retryTime;
    private String source;

    /**
     * context is the field inherited from BaseOcrModel; the page callbacks read it to run form
     * analysis and to open the purchase screen.
     */
    public BatchOcrTask(Context context, int docType, ProjectDocDetail projectDocDetail, BatchOcrListener listener) {
        super();
        this.context = context;
        this.docType = docType;
        this.projectDocDetail = projectDocDetail;
        this.listener = listener;
    }

    /**
     * A second link for the same page id replaces the first, so each page contributes at most one
     * link to joinPageUrls.
     */
    final void addPageUrl(String pageId, String data) {
        Logger.debug(TAG, "addSingleFormOcrSuccessMap: id:" + pageId + " url:" + data);
        if (successUrlMap != null) {
            successUrlMap.put(pageId, data);
        }
    }

    /**
     * Reports a failure with code -1. After stopOcr has run, stopReported is true and the error is
     * dropped.
     */
    final synchronized void reportError(String errMsg) {
        if (!stopReported) {
            callError(-1, errMsg);
        }
    }

    /**
     * Stops the run first, so callbacks that check ocring drop later results. Only the first error
     * between resets reaches the listener: code 2000101 goes to onCommonError and any other code
     * goes to onOcrFailed.
     */
    final synchronized void callError(int errCode, String errMsg) {
        stopOcr();
        if (!errorReported) {
            errorReported = true;
            if (listener != null) {
                if (errCode == 2000101) {//错误码为2000101的单独处理
                    listener.onCommonError(errCode, errMsg);
                } else {
                    listener.onOcrFailed(errCode, errMsg);
                }
            }
        } else {
            Logger.error("callError errorMsg=" + errMsg);
        }
    }

    /**
     * resultUrl survives resetState, so on the cached-file path this passes the link from an
     * earlier merge on this instance, or null if there was none.
     */
    private void notifySuccess() {
        if (listener != null) {
            listener.onAllPageOcrSuccess(projectDocDetail, resultUrl);
        }
    }

    final void notifyStopOcr(String msg) {
        if (!stopReported) {
            stopReported = true;
            if (listener != null) {
                listener.onStopOcr(msg);
            }
        } else {
            Logger.error("callStopOcr msg=" + msg);
        }
    }

    /**
     * Merges only on the call that makes the count equal the total. With pageTotal 3 the third
     * call merges, and a fourth call, reaching 4, does nothing.
     */
    final void onPageFinished() {
        int pageDoneCount = pageDone.incrementAndGet();
        if (pageDoneCount == pageTotal.get()) {
            mergePageResults();
        }
    }

    /**
     * pageTotal, pageDone, resultUrl and retryTime are not touched here; batchUpload sets the two
     * counters before any page starts.
     */
    private void resetState() {
        if (pageOcrDataMap != null) {
            pageOcrDataMap.clear();
        }

        if (pageMap != null) {
            pageMap.clear();
        }
        if (pageFileMap != null) {
            pageFileMap.clear();
        }
        if (successUrlMap != null) {
            successUrlMap.clear();
        }
        if (pageTextMap != null) {
            pageTextMap.clear();
        }
        ocring = false;
        analyseAfterUpload = false;
        errorReported = false;
        stopReported = false;
    }

    private void startPageOcr(Page page) {
        loadPageBitmap(page);
    }

    private void loadOcrFile(ExportCallback callback) {
        ProjectRepository.getInstance().getOcrFileAtPage(context, projectDocDetail, false, callback);
    }

    /**
     * Without any recorded link the run ends with an error instead of sending a merge request. The
     * query lists links in page-list order, not in the order results arrived.
     */
    private void mergePageResults() {
        if (successUrlMap.isEmpty() || projectDocDetail == null) {
            reportError("no excel to merge");
            return;
        }
        String queryString = joinPageUrls(successUrlMap, projectDocDetail.getPageList());
        mergeExcel(queryString);
    }

    /**
     * Decodes on the OCR executor and scales the image to the screen width with the height left
     * unbounded. A missing file yields null rather than a fault, and PageBitmapCallback handles
     * both outcomes on the UI thread.
     */
    private void loadPageBitmap(final Page page) {
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                String resizePath = page.getResultFilePathFaultTolerance();
                if (FileUtils.isFileExists(resizePath)) {
                    Bitmap bitmap = BitmapUtils.scaleBitmapFit(PageRenderer.getBestBitmap(resizePath), ScreenUtils.getScreenWidth(BaseApplication.getInstance()), Integer.MAX_VALUE);
                    Logger.debug("=============width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight());
                    return bitmap;
                }

                Logger.error("clickRight:bitmap in ContentFilePathFaultTolerance is null!!");
                return null;
            }
        }, ExecutorManager.getOcrExcelExecutor()).continueWith(new PageBitmapCallback(this, page), Task.UI_THREAD_EXECUTOR);
    }

    private void reportExcelResult(int resulted) {
        HashMap<String, String> insights = new HashMap<>(4);
        insights.put("result", resulted + "");
        Analytics.trackEvent("excelReco", insights);
    }

    /**
     * onSuccess stores the link as resultUrl before downloading, so getResultUrl returns it while
     * the file is still on its way. A success without a payload only logs.
     */
    private void mergeExcel(String url) {
        OcrUploader.mergeOcrFiles(url, new ResultCallback<BaseEntity<OcrMergeResult>>(context, false, true) {
            @Override
            public void onRequestFinished(BaseEntity<OcrMergeResult> response) {
                super.onRequestFinished(response);
                if (response != null) {
                    reportError(response.getMsg());
                } else {
                    reportError("merge fail null return;");
                }
            }

            @Override
            public void onSuccess(BaseEntity<OcrMergeResult> response) {
                super.onSuccess(response);
                if (response == null) {
                    reportError("merge excel return null");
                    return;
                }
                OcrMergeResult result = response.getPayload();
                if (result != null) {
                    String downloadUrl = result.getUrl();
                    retryTime = 0;
                    resultUrl = downloadUrl;
                    downloadExcel(downloadUrl);
                    reportExcelResult(0);
                } else {
                    Logger.error("NetworkCallback", " ocr analyse success and result == null error.");
                }
            }
        });
    }

    private void downloadExcel(final String url) {
        try {
            if (projectDocDetail == null) {
                return;
            }

            // Every merged download targets this one fixed cache path.
            File excelFile = new File(context.getCacheDir(), "project_excel.xlsx");
            String absolutePath = excelFile.getAbsolutePath();
            FileTransfer.downloadFileAsync(url, absolutePath, new FileTransfer.Listener() {
                @Override
                public void onDownloadFinished(boolean success, String downloadPath) {
                    // retryTime is checked before the increment, so failures at 0 through 3 retry
                    // and the failure at 4 is reported. That gives five attempts after a merge has
                    // reset the counter.
                    if (!success && retryTime <= 3) {
                        Logger.error("startDownloadExcel:failed and retryTime=" + retryTime);
                        retryTime += 1;
                        downloadExcel(url);
                        return;
                    }

                    // Moves the outcome to the UI thread. The detail-update event is posted on
                    // success and failure alike, before the listener is told.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            EventBus.getDefault().post(new EventDetailUpdate(projectDocDetail.getIdentifier(), "", true));
                            if (success) {
                                notifySuccess();
                            } else {
                                reportError("download merge excel url fail");
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, " download excel fail:.e:" + e.getMessage());
            e.printStackTrace();
            reportError("download excel fail");
        }
    }

    /**
     * Pages without a link are skipped: p1, p2 and p3 with links a, none and c give "a,c" once the
     * trailing comma is removed. With no link at all the result is an empty string.
     */
    public static String joinPageUrls(Map<String, String> successUrlMap, List<Page> pageList) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pageList.size(); i++) {
            Page page = pageList.get(i);
            if (page != null) {
                String pageId = page.getPageId();
                String url = successUrlMap.get(pageId);
                if (!TextUtils.isEmpty(url)) {
                    result.append(url);
                    result.append(",");
                }
            }
        }
        if (result.length() > 0 && result.charAt(result.length() - 1) == ',') {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    @Override
    public void runOcr(File fileForOcr) {

    }

    /**
     * Returns silently while a run is active. State is reset before the null checks, so their
     * reportError still reaches the listener because stopReported has just been cleared.
     */
    public void batchUpload(final boolean analyseAfterUpload, final int ocrType, boolean forceUpload) {
        Logger.debug("batchUpload");
        if (ocring) {
            Logger.warn("batchUpload isOcring = true>warn!");
            return;
        }
        resetState();

        if (projectDocDetail == null) {
            reportError("batchUpload projectDocDetail is null>error!");
            return;
        }
        final List<Page> pageList = projectDocDetail.getPageList();
        if (!(CollectionUtils.isNotEmpty(pageList))) {
            reportError("batchUpload pageList is null>error!");
            return;
        }

        ocring = true;
        this.analyseAfterUpload = analyseAfterUpload;
        this.ocrType = ocrType;
        final boolean finalSkipOcr = forceUpload;
        loadOcrFile(new ExportCallback() {
            @Override
            public void onFileReady(File excelFile) {
                // On this cached path ocring stays true until the presenter's success handler
                // calls stopOcr.
                if (null != excelFile && excelFile.exists() && !finalSkipOcr) {
                    notifySuccess();
                } else {
                    // A stop that arrives before this callback ends the run before any page is
                    // registered.
                    if (!ocring) {
                        notifyStopOcr("onGetVipInfo callback isOcring is false>warn!");
                        return;
                    }

                    int index;

                    // Every page with an id is registered, and pageTotal is set, before the first
                    // page starts, so a fast callback cannot match a smaller total.
                    for (Page page : pageList) {
                        if (page == null || TextUtils.isEmpty(page.getPageId())) {
                            continue;
                        }
                        PageOcrData pageOcrData = new PageOcrData();
                        pageOcrData.setPageId(page.getPageId());
                        pageOcrDataMap.put(page.getPageId(), pageOcrData);
                        pageMap.put(page.getPageId(), page);

                    }

                    pageTotal.set(pageList.size());
                    // Zeroed here, just before the first page can call onPageFinished.
                    pageDone.set(0);
                    index = 0;

                    // Each page is only handed to the executor here, so results can arrive in any
                    // order. A null page or an empty id mid-list fails the run, and the OCR
                    // callbacks of pages already started then see ocring false.
                    for (Page page : pageList) {
                        if (!ocring) {
                            notifyStopOcr("traversing page isOcring is false>warn!");
                            return;
                        }

                        if (page == null) {
                            reportError("traversing page page is null>warn! index=" + index);
                            return;
                        }
                        String pageId = page.getPageId();
                        if (TextUtils.isEmpty(pageId)) {
                            reportError("traversing pageId is null>warn! index=" + index);
                            return;
                        }

                        startPageOcr(page);
                        index++;
                    }
                }
            }

            @Override
            public void onError(String errMsg) {
                reportError(errMsg);
            }
        });

    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Only flips flags: queued work still runs, and its callbacks see ocring false. stopReported
     * stays set until the next batchUpload.
     */
    public void stopOcr() {
        Logger.debug("stopOcr");
        ocring = false;
        stopReported = true;
        analyseAfterUpload = false;
    }

    public interface BatchOcrListener {
        void onStopOcr(String msg);

        void onCommonError(int errCode, String errMsg);

        void onOcrFailed(int errCode, String errMsg);

        void onAllPageOcrSuccess(ProjectDocDetail projectDocDetail, String excelUrl);
    }
}
