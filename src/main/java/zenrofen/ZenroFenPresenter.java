/*
 * Presenter for a gallery of generated results. start loads the list once and then polls every 10
 * seconds on a single-thread scheduler for the generation status and a recent list.
 * generateWatermark downloads each history item's image to an item-specific .jpg on a download
 * executor and reports back on the UI thread. Exports reuse that file for a Dropbox upload or a
 * gallery save, and the first load pre-downloads every animate result. detachView cancels and
 * clears the scheduler and polling future, which are the shared state here.
 */
package zenrofen;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.http.entity.ZenroFenHistoryItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;
import com.zenvivo.zenrofen.http.entity.GenerateStatus;

import api2.FileApi;
import app.zenrofen.ZenroFenApi;
import app.net.ResultCallback;
import executor.ExecutorManager;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;
import gallery.GalleryHelper;
import storage.ImagePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ZenroFenPresenter extends BasePresenter<ZenroFenView> implements ZenroFenItemActions {
    /**
     * Created lazily by startPolling; shut down and nulled in detachView.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Handle of the current repeating refresh; replaced on each startPolling.
     */
    private ScheduledFuture<?> pollingFuture = null;
    public ZenroFenPresenter(ZenroFenView view) {
        super(view);
    }

    @Override
    public void exportToDropbox(ZenroFenHistoryItem item) {
        if (!isViewAttached()) {
            return;
        }
        // Both exports call showErrorMessage with an empty string before the file step starts.
        view.showErrorMessage("");
        generateWatermark(item, (success, filePath, loFileName) -> {
            // showLoading runs as soon as the file step reports, before the upload begins; a
            // failed file step only adds a toast.
            view.showLoading();
            if (success) {
                uploadToDropbox(view.getContext(), filePath);
            } else {
                ToastUtils.showShort(view.getContext().getString(R.string.save_image_tip_fail));
            }
        });
    }

    @Override
    public void exportToGallery(ZenroFenHistoryItem item) {
        // Returns silently when detached, before showErrorMessage is called.
        if (!isViewAttached()) {
            return;
        }
        view.showErrorMessage("");
        generateWatermark(item, (success, filePath, loFileName) -> {
            if (success) {
                // With no activity the success path does nothing more, so showLoading is not
                // called.
                if (view.getActivity33() != null) {
                    saveToGallery(filePath, view.getActivity33(), loFileName);
                }
            } else {
                // The failure path calls showLoading and shows the save-failed toast.
                view.showLoading();
                ToastUtils.showShort(view.getContext().getString(R.string.save_image_tip_fail));
            }
        });
    }

    /**
     * Stops polling and shuts the scheduler down. A later startPolling creates a new one.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (pollingFuture != null && !pollingFuture.isCancelled()) {
            // cancel(true) also interrupts a refresh tick that is running.
            pollingFuture.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void start() {
        super.start();
        // The full list and status are requested at once, then polling starts with an immediate
        // first tick, so the status is fetched twice in quick succession.
        loadResults();
        loadGenerateStatus();
        startPolling();
    }

    private void loadResults() {
        if (!isViewAttached()) {
            return;
        }
        ZenroFenApi.fetchGalleryList(new ResultCallback<BaseEntity<List<ZenroFenResult>>>
                (view.getContext(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<List<ZenroFenResult>> entity) {
                super.onRequestFinished(entity);
                if (isViewAttached()) {
                    // Each time onRequestFinished is called, the list is replaced by an empty one
                    // and the network-error toast is shown.
                    view.showResultList(new ArrayList<>());
                    ToastUtils.showShort(view.getContext().getString(R.string.network_err));
                }

            }

            @Override
            public void onSuccess(BaseEntity<List<ZenroFenResult>> entity) {
                super.onSuccess(entity);
                if (isViewAttached()) {
                    // Fires markChecked with a plain ResultCallback; its outcome is not handled
                    // here.
                    ZenroFenApi.markChecked(new ResultCallback<>(view.getContext(),
                            false,false));
                    List<ZenroFenResult> resultList = entity.getPayload();
                    // A null payload is shown as an empty list.
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                    view.showResultList(resultList);
                    // Starts background downloads for every animate result, so later exports can
                    // reuse the files.
                    saveAnimateItems(resultList);
                }
            }
        });
    }

    /**
     * Collects animate_result entries from each non-null result, e.g. two results holding 3 and 0
     * items give 3 downloads, each sent through generateWatermark with no callback.
     */
    private void saveAnimateItems(List<ZenroFenResult> resultList) {
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        List<ZenroFenHistoryItem> animateList = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            ZenroFenResult result = resultList.get(i);
            if (result == null) {
                continue;
            }
            if (result.getAnimate_result() != null
                    && !result.getAnimate_result().isEmpty()) {
                animateList.addAll(result.getAnimate_result());
            }
        }
        for (ZenroFenHistoryItem item : animateList) {
            generateWatermark(item, null);
        }
    }

    private void refreshAll() {
        // Runs on the scheduler thread from each polling tick: the status request first, then the
        // recent list.
        loadGenerateStatus();
        loadRecentResults();
    }

    /**
     * Unlike loadResults, this sends results to showRecentResults, does not mark them checked or
     * pre-download images, and adds nothing in onRequestFinished.
     */
    private void loadRecentResults() {
        if (!isViewAttached()) {
            return;
        }
        ZenroFenApi.fetchGalleryList(new ResultCallback<BaseEntity<List<ZenroFenResult>>>
                (view.getContext(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<List<ZenroFenResult>> entity) {
                super.onRequestFinished(entity);
            }

            @Override
            public void onSuccess(BaseEntity<List<ZenroFenResult>> entity) {
                super.onSuccess(entity);
                if (isViewAttached()) {
                    List<ZenroFenResult> resultList = entity.getPayload();
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                    view.showRecentResults(resultList);
                }
            }
        });
    }

    private void loadGenerateStatus() {
        ZenroFenApi.fetchGenerateStatus(new ResultCallback<BaseEntity<GenerateStatus>>
                (view.getContext(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<GenerateStatus> entity) {
                super.onRequestFinished(entity);
                if (isViewAttached()) {
                    // onRequestFinished hides the indicator; onSuccess shows it only when the
                    // payload's status is 1 and hides it otherwise.
                    view.hideGenerating();
                }

            }

            @Override
            public void onSuccess(BaseEntity<GenerateStatus> entity) {
                super.onSuccess(entity);
                if (isViewAttached()) {
                    if (entity.getPayload() != null
                            && entity.getPayload().getStatus() == 1) {
                        view.showGenerating();
                    } else {
                        view.hideGenerating();
                    }
                }
            }
        });

    }

    private void generateWatermark(ZenroFenHistoryItem ai, WatermarkCallback callback) {
        // An item that is null, flagged as generating, or missing its image or id fails at once,
        // with false and null path and name.
        if (ai == null || ai.isGenerating() || ai.getResult_img() == null || ai.getItem_id() == null) {
            if (callback != null) {
                callback.onResult(false, null, null);
            }
            return;
        }
        // Files are named after the item id, e.g. id abc gives abc.jpg inside
        // ImagePathUtils.getItemDir for abc.
        String loFileName = ai.getItem_id() + ".jpg";
        String loFilePath = ImagePathUtils.getItemDir(ai.getItem_id())
                + File.separator + loFileName;
        String wmFileName = ai.getItem_id() + "watermark" + ".jpg";
        // The file check and download run on the dedicated download executor; the continuation
        // goes back to the UI thread for the callback.
        Task.call(() -> ensureWatermarkFile(loFilePath, ai), ExecutorManager.getZenroFenDownloadExecutor())
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) {
                        // If the background task faulted or returned null, getResult is null and
                        // the callback never runs, so the export gets no result.
                        if (callback != null && task != null && task.getResult() != null) {
                            callback.onResult(task.getResult(), loFilePath, loFileName);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * An existing file is reused without downloading. Otherwise FileUtils.delete runs on the path first, and
     * the download result becomes the success flag.
     */
    private static Boolean ensureWatermarkFile(String loFilePath, ZenroFenHistoryItem ai) {
        File loFile = new File(loFilePath);
        if (com.blankj.utilcode.util.FileUtils.isFileExists(loFile)) {
            return Boolean.TRUE;
        }
        com.blankj.utilcode.util.FileUtils.delete(loFilePath);
        return FileApi.downloadFile(ai.getResult_img(), loFilePath);
    }

    private void saveToGallery(String filePath, Activity activity, String fileName) {
        // Both outcomes toast and then call showLoading; success uses the localized saved message,
        // failure the message from GalleryHelper.
        GalleryHelper.getInstance().saveImage(activity, filePath, fileName, new GalleryHelper.GallerySaveCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(activity.getString(R.string.save_image_tip_success));
                view.showLoading();

            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showShort(msg);
                view.showLoading();
            }
        });
    }

    private void uploadToDropbox(Context context, String filePath) {
        // Every outcome, including an auth failure, only calls showLoading; no toast or retry
        // happens here.
        DropboxUploadLauncher.upload(context, filePath, new DropboxUploadLauncher.DropboxUploadCallback() {
            @Override
            public void onSuccess() {
                view.showLoading();
            }

            @Override
            public void onAuthFailed() {
                view.showLoading();
            }

            @Override
            public void onFailed(String errorMessage) {
                view.showLoading();
            }
        });
    }

    private void startPolling() {
        // Reuses an existing scheduler, so repeated start calls share one thread.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        Future<?> previous = pollingFuture;
        // Cancelling an unfinished previous future stops the old schedule, so only one repeating
        // task runs per presenter.
        if (previous != null && !previous.isDone()) {
            pollingFuture.cancel(true);
        }

        // 启动新的轮询任务
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // 检查Presenter是否仍然绑定到View
                if (isViewAttached()) {
                    // refreshAll runs on the scheduler thread, not the main thread.
                    refreshAll();
                } else {
                    // 如果View已经解绑，取消定时任务
                    pollingFuture.cancel(true);
                }
            }
        };

        // 每10秒执行一次任务，初始延迟0秒
        pollingFuture = scheduler.scheduleAtFixedRate(task, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Result of generateWatermark: success flag, local file path and file name; path and name are
     * null on the early-failure branch.
     */
    private interface WatermarkCallback {
        void onResult(boolean success, String filePath, String fileName);
    }

}
