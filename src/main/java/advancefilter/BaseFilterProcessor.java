/*
 * Shared life cycle for one kind of advanced filter. processPages checks the document state, a
 * one-run-at-a-time flag and a VIP limit, then hands each page to the subclass's submitPage.
 * Subclasses deliver results through downloadFile (base64 content) or fetchFile (a URL); both
 * write the result file, update the page's files in the current document, and end in
 * onProcessSuccess or onProcessFail. Those count the outcome and call notifyResult, which on the
 * UI thread advances progress, clears the processing flag once every page is counted, and calls
 * the FilterListener.
 */
package advancefilter;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;
import app.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.scanner.imageapi.ImageProcessApi;
import logging.Logger;
import bolts.Task;
import app.image3.PageUtils;
import app.export.ProjectRepository;
import app.upload.FileTransfer;
import ui.ProjectEditCache;
import app.wrapper.PageBox;
import org.greenrobot.eventbus.EventBus;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixPresenter;

public abstract class BaseFilterProcessor {
    private static final String TAG = "d";
    protected FilterListener listener;
    /**
     * Counts the results received in the current run; notifyResult compares it with pageTotal to
     * end the run.
     */
    protected AtomicInteger processedCount = new AtomicInteger(0);

    protected AtomicInteger successCount = new AtomicInteger(0);
    protected AtomicInteger failCount = new AtomicInteger(0);
    /**
     * True from the start of a non-empty processPages run until processedCount reaches pageTotal;
     * while it is true, processPages refuses new runs.
     */
    protected AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * Pages a subclass treats as marked; the base class only adds to it, in addPendingPage.
     * Copy-on-write lists allow reads from callback threads while other threads change them.
     */
    protected CopyOnWriteArrayList<Page> pendingPages = new CopyOnWriteArrayList<>();
    /**
     * Request ids returned by submitPage, other than -1; cancel passes them to
     * ImageProcessApi.cancelRequestsByIds.
     */
    protected CopyOnWriteArrayList<Integer> pendingTaskIds = new CopyOnWriteArrayList<>();
    /**
     * Set by cancel; subclasses check it in their callbacks to drop late results. processPages and
     * resetCounters clear it.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);
    protected int pageTotal;
    /**
     * When false, results still count but no onProgressUpdate is sent, and the current page
     * triggers onProcessingStart instead. resumeNotify turns it back on.
     */
    protected boolean notifyProgress = true;

    /**
     * fileReference holds base64 content, which is decoded into the subclass's result path.
     */
    private boolean copyToTarget(Page page, String fileReference) {
        if (page == null || TextUtils.isEmpty(fileReference)) {
            Logger.error(TAG, " startDownloadFile: page == null || file_utl null");
            return false;
        }
        return FileUtils2.writeBase64ToFile(fileReference, getResultFilePath(page));
    }

    /**
     * Makes one attempt plus up to three retries 500 ms apart, so at most four downloads. An
     * interrupt during a wait is rethrown unchecked, which ends the background call before
     * handleDownloadResult runs.
     */
    private boolean downloadWithRetry(Page page, String downloadUrl, String fileReference) {
        if (page == null || TextUtils.isEmpty(downloadUrl)) {
            Logger.error(TAG, " downloadUrl: page == null || file_utl null");
            return false;
        }
        boolean success = FileTransfer.downloadFile(downloadUrl, fileReference);
        if (!success) {
            int retryTimes = 0;
            while (retryTimes < 3) {

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                success = FileTransfer.downloadFile(downloadUrl, fileReference);
                if (!success) {
                    retryTimes++;
                } else {
                    return true;
                }
            }
        }
        return success;
    }

    /**
     * Also clears cancelled and the processing flag, so a new processPages run can start.
     */
    public void resetCounters() {
        cancelled.set(false);
        processedCount.set(0);
        successCount.set(0);
        failCount.set(0);
        this.pageTotal = 0;
        processing.set(false);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    protected boolean shouldApplyFilter() {
        return true;
    }

    /**
     * resetCounters clears cancelled, so cancelled is set last to leave it true. The ids are
     * copied into a new list before pendingTaskIds is cleared.
     */
    public void cancel() {
        resetCounters();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.addAll(pendingTaskIds);
        pendingTaskIds.clear();
        ImageProcessApi.cancelRequestsByIds(ids);
        cancelled.set(true);
    }

    public void addPendingPage(final Page page) {
        if (page == null) {
            return;
        }
        pendingPages.add(page);
    }

    /**
     * A page needs a request only while its result file does not exist.
     */
    public boolean needsProcessing(Page page) {
        return !FileUtils.isFileExists(getResultFilePath(page));
    }

    /**
     * Subclasses can limit how many pages a non-VIP user may submit at once; the default accepts
     * any count.
     */
    protected boolean acceptsCount(int size) {
        return true;
    }

    /**
     * Runs off the UI thread. onFileReady runs only after a successful write, before the page
     * files are updated.
     */
    protected void downloadFile(final Page page, final String fileReference) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                boolean success = copyToTarget(page, fileReference);
                if (success) {
                    BaseFilterProcessor.this.onFileReady(page);
                }
                handleDownloadResult(success, page);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private boolean isDocumentReady() {
        return ProjectRepository.getInstance().hasPendingPageFiles();
    }

    /**
     * Any exception while updating the page files turns a successful download into a failure, so
     * each call ends in exactly one success or failure count.
     */
    private void handleDownloadResult(boolean success, Page page) {
        Logger.debug(TAG, " start download file: " + Thread.currentThread().getName());
        if (success) {
            try {
                PageConfig pageConfig = page.getPageConfig();
                if(pageConfig!= null && shouldApplyFilter()){
                    pageConfig.setContentType(0);
                }
                ProjectDocDetail projectDetail =
                    ProjectEditCache.getPreEditHandler().getDocDetail();
                if (projectDetail != null) {
                    PageUtils.updatePageFiles(page, projectDetail, shouldSaveDocument());
                }
                onProcessSuccess(page);
            } catch (Exception e) {
                onProcessFail(page);
                e.printStackTrace();
            }
        } else {
            onProcessFail(page);
        }
    }

    /**
     * 文件下载成功拿到文件后做一些特殊处理
     */
    protected void onFileReady(final Page page) {

    }

    /**
     * Like downloadFile, but downloads from a URL into fileReference with retries instead of
     * decoding base64.
     */
    protected void fetchFile(final Page page, final String downloadUrl, final String fileReference) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                boolean success = downloadWithRetry(page, downloadUrl, fileReference);
                if (success) {
                    BaseFilterProcessor.this.onFileReady(page);
                }
                handleDownloadResult(success, page);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 获取需要更新的某一页的滤镜结果文件路径
     */
    protected abstract String getResultFilePath(final Page page);

    /**
     * 获取滤镜类型
     */
    protected abstract int getFilterType();

    protected Page getCurrentPage() {
        ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
        if (projectDocDetail == null) {
            return null;
        }

        List<Page> pageList = projectDocDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            return null;
        }
        int currentIndex = ProjectEditCache.getPreEditHandler().getCurrentIndex();
        if (!CollectionUtils.isValidIndex(currentIndex, pageList)) {
            return null;
        }
        return pageList.get(currentIndex);
    }

    public int getPendingCount() {
        return 0;
    }

    /**
     * Example: three pages, a non-VIP user and acceptsCount true. The listener gets
     * onProgressUpdate(0, 3, type, false), processing becomes true and three pages are submitted;
     * the third result brings processedCount to 3 and clears the flag. If acceptsCount is false,
     * onVipRequired follows the zero progress update and nothing is submitted.
     */
    public final void processPages(List<Page> pages) {
        boolean isPageCreated = isDocumentReady();
        if (!isPageCreated) {
            Logger.error(TAG, ": invokeApi: page not all created ");
            return;
        }

        if (this.processing.get()) {
            Logger.error(TAG, ": is processing please wait");
            return;
        }
        cancelled.set(false);
        processedCount.set(0);
        successCount.set(0);
        failCount.set(0);
        this.pageTotal = pages.size();
        FilterListener listener1 = this.listener;
        if (listener1 != null && notifyProgress) {
            listener1.onProgressUpdate(0, this.pageTotal, getFilterType(), false);
        }
        if (!VelreRixPresenter.fetchVipInfo().isUserVip() && !acceptsCount(pages.size())) {
            if (listener1 != null) {
                listener1.onVipRequired();
            }
            return;
        }
        // An empty list leaves the flag false, since no result would ever arrive to clear it.
        if (!pages.isEmpty()) {
            this.processing.set(true);
        }

        for (int i = 0; i < pages.size(); i++) {
            final Page page = pages.get(i);
            // Compared by identity with the page currently shown in the editor.
            if (page == getCurrentPage()) { //there is need to notify if there is no progress change
                if (this.listener != null && !notifyProgress) {
                    listener.onProcessingStart();
                }
            }
            // A value of -1 means there is no cancellable request, so nothing is recorded.
            final int taskId = submitPage(page);
            if (taskId != -1) {
                pendingTaskIds.add(taskId);
            }
        }
    }

    /**
     * 用于提交页面到时候滤镜处理队列中
     * @return 任务id提供取消使用
     */
    protected abstract int submitPage(final Page page);

    protected boolean isPagePending(Page page) {
        return false;
    }

    protected boolean shouldSaveDocument() {
        return true;
    }

    /**
     * processedCount is incremented even while progress updates are off, so resumeNotify can later
     * report the true count. Without a listener, only the count changes.
     */
    public void notifyResult(boolean success, Page page) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                final FilterListener listener = BaseFilterProcessor.this.listener;
                if (listener != null) {
                    if (notifyProgress) {
                        listener.onProgressUpdate(processedCount.incrementAndGet(),
                            BaseFilterProcessor.this.pageTotal, getFilterType(), false);
                    } else {
                        processedCount.incrementAndGet();
                    }
                    // Ends the run once every submitted page has a result. While fewer results
                    // than pages have arrived, the flag stays set until cancel or resetCounters.
                    if (BaseFilterProcessor.this.pageTotal == BaseFilterProcessor.this.processedCount.get()) {
                        BaseFilterProcessor.this.processing.set(false);
                    }

                    // On success the wipe-writing and de-moire flags are always cleared. The
                    // filter fields and the PageBox post apply only when the subclass keeps
                    // shouldApplyFilter true.
                    if (success) {
                        if (page != null && page.getPageConfig() != null) {
                            PageConfig pageConfig = page.getPageConfig();
                            pageConfig.setUseWipeWriting(false);
                            pageConfig.setUseDemoireFile(false);
                            if(shouldApplyFilter()){
                                pageConfig.setFilter(ColorFilterTypeEnum.NONE.getColorType());
                                pageConfig.setAdvanceFilterType(getFilterType());

                                EventBus.getDefault().post(new PageBox(page));
                            }
                        }
                        BaseFilterProcessor.this.listener.onPageFiltered(page, getFilterType());
                    } else {
                        BaseFilterProcessor.this.listener.onPageFailed(page, getFilterType());
                    }
                } else if (BaseFilterProcessor.this.pageTotal == processedCount.incrementAndGet()) {
                    // Reached only without a listener: the count still advances and can end the
                    // run.
                    BaseFilterProcessor.this.processing.set(false);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sends the count reached while progress was hidden, with isRestore true so the listener can
     * tell it apart from a normal update.
     */
    public void resumeNotify() {
        notifyProgress = true;
        if (this.listener != null) {
            listener.onProgressUpdate(this.processedCount.get(),
                BaseFilterProcessor.this.pageTotal, getFilterType(), true);
        }
    }

    /**
     * Counts first, then schedules the listener call, so the callback on the UI thread sees the
     * updated counters.
     */
    protected void onProcessFail(Page page) {
        failCount.getAndIncrement();
        notifyResult(false, page);
    }

    protected void onProcessSuccess(Page page) {
        successCount.getAndIncrement();
        notifyResult(true, page);
    }

    public abstract void togglePage(final Page page);
}
