/*
 * Sends a page's image to the AI filter API and saves the returned image as the page's AI result
 * file. submitPage writes the AI filter into the page config at once, then starts a background
 * task that compresses the original to a temporary JPEG and uploads it. Back on the UI thread, the
 * task either counts a failure or passes the result URL to fetchFile. processingPages tracks
 * requests in flight and drives isPagePending and getPendingCount; the inherited pendingPages
 * marks pages whose result must be dropped.
 */
package advancefilter;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.request.entity.AIFilterResult;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import analytics.storage.Analytics;
import executor.ExecutorManager;
import app.scanner.imageapi.ImageProcessApi;
import logging.Logger;
import bolts.Task;
import app.image3.PageUtils;
import app.colorfilter.PageRenderer;
import retrofit2.Response;
import app.file.BitmapUtils;
import app.wrapper.PageBox;
import org.greenrobot.eventbus.EventBus;

public class AiFilterProcessor extends BaseFilterProcessor {
    private static final String TAG = "a";

    /**
     * Holds each page with an AI request in flight; it is cleared on cancel and as each task's
     * continuation runs.
     */
    private List<Page> processingPages = new LinkedList<>();
    private List<Task<Object>> tasks = new ArrayList<>();

    public AiFilterProcessor() {
        this.notifyProgress = true;
    }

    /**
     * applyAiConfig already writes the filter config at submit time, so download handling must not
     * reset the content type or overwrite the filter.
     */
    @Override
    protected boolean shouldApplyFilter() {
        return false;
    }

    /**
     * Running tasks are not stopped; their continuation sees cancelled set and returns without
     * counting a result.
     */
    @Override
    public void cancel() {
        super.cancel();
        processingPages.clear();
    }

    /**
     * A page already in flight never counts as needing a new request.
     */
    @Override
    public boolean needsProcessing(Page page) {
        return !processingPages.contains(page) && super.needsProcessing(page);
    }

    @Override
    protected void onFileReady(final Page page) {
    }

    /**
     * Clears the cancel flag first, so the new task's result is not ignored. A page in
     * pendingPages is unmarked instead of resubmitted; any other page is submitted, and submitPage
     * skips pages already in flight.
     */
    @Override
    public void togglePage(Page page) {
        cancelled.set(false);
        if (pendingPages.contains(page)) {
            pendingPages.remove(page);
        } else {
            submitPage(page);
        }

    }

    @Override
    protected String getResultFilePath(Page page) {
        return page != null ? page.getAiFilterFilePath() : null;
    }

    @Override
    protected int getFilterType() {
        return 5;
    }

    @Override
    public int getPendingCount() {
        return processingPages.size();
    }

    /**
     * Always returns -1, so processPages stores no task id and cancel has no request id for AI
     * pages. The config is applied even when the page is already in flight.
     */
    @Override
    protected int submitPage(final Page page) {
        if (page == null) {
            return -1;
        }

        applyAiConfig(page);

        if (processingPages.contains(page)) {
            return -1;
        }
        processingPages.add(page);
        tasks.add(createAiTask(page));
        return -1;
    }

    @Override
    protected boolean isPagePending(Page page) {
        return processingPages.contains(page);
    }

    /**
     * The background step uploads a quality-30 JPEG copy at getAiOriginPath, or the original file
     * if that copy was not written. The continuation always deletes the copy and frees the page,
     * then checks in order: cancelled (return, nothing counted), marked in pendingPages (unmark),
     * task cancelled or faulted, an unsuccessful or empty response, a nonzero status. Each check
     * after cancelled counts a failure. Only status 0 reaches fetchFile, which downloads the
     * payload URL into the AI result path.
     */
    private Task<Object> createAiTask(final Page page) {
        Task<Response<BaseEntity<AIFilterResult>>> task = Task.call(() -> {
            File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), "pre_edit", page.getPageId());
            File originFile = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);
            Bitmap bitmap = PageRenderer.getBestBitmap(originFile.getAbsolutePath());
            BitmapUtils.compressToFile(page.getAiOriginPath(), bitmap, Bitmap.CompressFormat.JPEG, 30);

            File aiOriginFile = new File(page.getAiOriginPath());
            if (FileUtils.isFileExists(aiOriginFile)) {
                Logger.debug(TAG," use ai origin file: ");
                return ImageProcessApi.aiFilter(aiOriginFile);
            } else {
                return ImageProcessApi.aiFilter(originFile);
            }
        }, ExecutorManager.getAdvanceFilterExecutor());
        return task.continueWith(task1 -> {
            Logger.debug(TAG," invoke ai filter result: " + cancelled.get() + " task cancel:" + task1.isCancelled());
            FileUtils.delete(page.getAiOriginPath());
            processingPages.remove(page);
            if (cancelled.get()) {
                return null;
            }
            if (pendingPages.contains(page)) {
                pendingPages.remove(page);
                onProcessFail(page);
                return null;
            }

            if (task1.isCancelled() || task1.isFaulted()) {
                onProcessFail(page);
                return null;
            }
            Response<BaseEntity<AIFilterResult>> response = task1.getResult();
            if (response == null || !response.isSuccessful()) {
                onProcessFail(page);
                return null;
            }
            BaseEntity<AIFilterResult> resultEntity = response.body();

            if (resultEntity == null) {
                onProcessFail(page);
                return null;
            }

            int status = resultEntity.getStatus();
            if (status == 2000111 ||
                    status == 2000112) {
                onProcessFail(page);
                return null;
            }
            if (status != 0) {
                onProcessFail(page);
                return null;
            }

            AIFilterResult filterFileResult = resultEntity.getPayload();
            String filterContent = filterFileResult.getUrl();
            fetchFile(page, filterContent, page.getAiFilterFilePath());
            return null;
        }, Task.UI_THREAD_EXECUTOR);


    }

    /**
     * updatePageFiles gets false, so a finished AI result does not save the document.
     */
    @Override
    protected boolean shouldSaveDocument() {
        return false;
    }

    /**
     * The base class counts the outcome and schedules the listener call before the analytics event
     * is sent.
     */
    @Override
    protected void onProcessFail(Page page) {
        super.onProcessFail(page);
        Analytics.trackEvent("scannerHD_psc_advancefilter_aifilterfail_show", null);
    }

    @Override
    protected void onProcessSuccess(Page page) {
        super.onProcessSuccess(page);
        Analytics.trackEvent("scannerHD_psc_advancefilter_aifiltersucess_show", null);

    }

    /**
     * Creates a PageConfig when the page has none, so the AI filter is always stored. The PageBox
     * post lets subscribers redraw before the result exists.
     */
    private void applyAiConfig(Page page) {
        if (page != null) {
            PageConfig pageConfig = page.getPageConfig();
            if(pageConfig == null){
                pageConfig = new PageConfig();
            }
            pageConfig.setFilter(ColorFilterTypeEnum.AI_FILTER.getColorType());
            pageConfig.setAdvanceFilterType(0);
            page.setPageConfig(pageConfig);
            EventBus.getDefault().post(new PageBox(page));
      }
    }
}
