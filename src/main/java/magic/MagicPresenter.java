/*
 * Drives the eraser editor. On start it passes the stored rubber thumb position to the view as its
 * max count, checks VIP status and loads the current page's files into the view. Inpainting sends
 * the marked image to ImageProcessApi and writes the returned base64 image to a scratch file that
 * the view then shows. Applying the eraser copies the view's current image over the page's magic
 * file on a background thread, records the mode in the page config, updates the page files and
 * posts the page on the EventBus. Detaching clears scratch files and cancels the pending request.
 */
package magic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.request.entity.MagicResult;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import account.AppConfigPrefs;
import app.colorfilter.PageRenderer;
import app.file.BitmapUtils;
import app.file.FileUtils2;
import app.image3.PageUtils;
import app.net.ResultCallback;
import app.scanner.imageapi.ImageProcessApi;
import app.wrapper.SinglePageBox;
import retrofit2.Call;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import java.util.Collections;
import java.util.concurrent.Callable;

public class MagicPresenter extends BasePresenter<MagicEditView> implements MagicPresenterContract {

    /**
     * Id of the latest inpainting request; each new request overwrites it, so cancelRequest only
     * targets the most recent one.
     */
    private int requestId;

    private MagicFileManager fileManager = new MagicFileManager();

    public MagicPresenter(MagicEditView view) {
        super(view);
    }

    private void applyEraser() {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (!isViewAttached()) return null;

                // Content type 1 records magic mode and 0 plain mode; needsSave later compares the
                // view against this stored value.
                int contentType = view.isMagicMode() ? 1 : 0;
                Page page = fileManager.getCurrentPage();
                if (page == null) return false;

                String currentPath = view.getCurrentPath();
                String magicFilePath = page.getMagicFilePath();

                // Fails early, without touching any file, when either path is empty.
                if (TextUtils.isEmpty(currentPath)
                        || TextUtils.isEmpty(magicFilePath)) {
                    return false;
                }

                boolean equals = TextUtils.equals(currentPath, magicFilePath);
                // When the view already shows the magic file itself no copy is needed; otherwise a
                // failed copy ends with false.
                if (equals || FileUtils.copy(currentPath, magicFilePath)) {
                    PageConfig config = fileManager.getPageConfig();
                    if (config != null) {
                        config.setContentType(contentType);
                    } else {
                        config = new PageConfig();
                        config.setContentType(contentType);
                        page.setPageConfig(config);
                    }

                    // Without project detail the page files cannot be updated, so the attempt
                    // counts as failed even though the copy has already happened.
                    if (fileManager.getProjectDetail() != null) {
                        PageUtils.updatePageFiles(page, fileManager.getProjectDetail(), false);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                return Boolean.TRUE;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (!isViewAttached()) return null;

                // Success requires the background task to finish normally with TRUE; an exception
                // or a false result both lead to onEraseFailed.
                if (!task.isFaulted() && !task.isCancelled() && task.getResult()) {
                    view.onEraseSuccess();
                    EventBus.getDefault().post(new SinglePageBox(fileManager.getCurrentPage()));
                } else {
                    view.onEraseFailed();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 图片处理失败  兜底 展示原图
     */
    private void saveFallbackImage() {
        // Runs on the UI thread because it shows a toast and updates the view; it re-encodes the
        // processed page image as a quality-100 JPEG in a new scratch file and shows that in place
        // of an inpainted result.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ToastUtils.showShort(R.string.network_err);
                Bitmap bitmap = PageRenderer.getBestBitmap(fileManager.getProcessedPath());

                String path = fileManager.newCachePath();
                BitmapUtils.compressToFile(path, bitmap, Bitmap.CompressFormat.JPEG, 100);
                view.showResultPath(path);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    private void loadPageState() {
        // Runs before the view setters below, which read the paths it resolves.
        fileManager.loadCurrentPage();
        if (isViewAttached()) {
            // Original and content both start as the processed image; a stored magic file, when
            // present, is passed to the view separately.
            view.setOriginalPath(fileManager.getProcessedPath());
            view.setContentPath(fileManager.getProcessedPath());
            if (fileManager.hasMagicFile()) {
                view.showMagicPath(fileManager.getMagicFilePath());
            }
            view.showResult();
        }
    }

    @Override
    public void onMagicResult(String cachedPath, Bitmap bitmap) {
        if (!isViewAttached()) return;

        view.showProgress();

        requestId = ImageProcessApi.inpaintImage(cachedPath, bitmap, new ResultCallback<BaseEntity<MagicResult>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onResponse(Call<BaseEntity<MagicResult>> call, Response<BaseEntity<MagicResult>> response) {
                super.onResponse(call, response);
                if (isViewAttached()) view.onRequestError();
            }

            @Override
            public void onSuccess(BaseEntity<MagicResult> entity) {
                super.onSuccess(entity);
                // Only status 0 is handled here; any other status gets nothing beyond the base
                // callback's handling.
                if (entity.getStatus() == 0) { //成功
                    MagicResult result = entity.getPayload();
                    // A missing or empty payload file falls back to saveFallbackImage, which shows
                    // a network error toast and the processed image.
                    if (result != null && !TextUtils.isEmpty(result.getFile())) {
                        String base64Str = result.getFile();
                        String path = fileManager.newCachePath();
                        // The file is written on the callback's thread; only the view update is
                        // posted to the UI thread.
                        FileUtils2.writeBase64ToFile(base64Str, path);
                        Task.call(() -> showResultPath(path), Task.UI_THREAD_EXECUTOR);
                    } else {
                        saveFallbackImage();
                    }
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<MagicResult> entity) {
                super.onRequestFinished(entity);
            }

            private Object showResultPath(String path) {
                if (isViewAttached()) {
                    view.showResultPath(path);
                }
                return null;
            }
        });
    }

    @Override
    public void cancelRequest() {
        ImageProcessApi.cancelRequestsByIds(Collections.singletonList(requestId));
    }

    public int randomColor() {
        // Alpha is fixed at 200; each channel is Math.random() scaled to 0..255, for example 0.5 *
        // 256 gives 128.
        return Color.argb(200, (int) (Math.random() * 256.0), (int) (Math.random() * 256.0),
                (int) (Math.random() * 256.0));
    }

    @Override
    public void onEraseClicked() {
        // Magic mode needs VIP: status is refreshed first, and both non-VIP users and a failed
        // lookup are routed to VipManager.openBuyVelreRix instead of erasing, while plain mode
        // erases directly.
        if (view.isMagicMode()) {
            VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                @Override
                public void onVipLoaded(UserVipInfo userVipInfo) {
                    if (userVipInfo.isUserVip()) {
                        applyEraser();
                    } else {
                        VipManager.openBuyVelreRix(view.getContext(), 3, "eraser", "eraser", true);
                    }
                }

                @Override
                public void onVipLoadFailed() {
                    VipManager.openBuyVelreRix(view.getContext(), 3, "eraser", "eraser", true);
                }
            });
            vipManager.refreshVipSilently();
        } else {
            applyEraser();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Scratch files are deleted after detaching, so result paths pointing into the cache
        // folder stop being valid.
        fileManager.clearCache();
        cancelRequest();
    }

    @Override
    public boolean needsSave() {
        PageConfig pageConfig = fileManager.getPageConfig();
        boolean isOriginEnabled = pageConfig != null && pageConfig.getContentType() == 1;
        boolean isCurrentEnabled = view.isMagicMode();
        boolean hasUserification = view.hasPendingChanges();
        // Example: the stored page has content type 1 but the view is no longer in magic mode, so
        // true != false and a save is needed even with no pending edits.
        return isOriginEnabled != isCurrentEnabled || hasUserification;
    }

    @Override
    public void start() {
        super.start();
        int rubberThumbPos = AppConfigPrefs.getRubberThumbPosition();
        if (isViewAttached())
            view.setMaxCount(rubberThumbPos);
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                // setVipEnabled receives the inverse of the VIP flag, and true when the lookup
                // fails.
                if (isViewAttached())
                    view.setVipEnabled(!userVipInfo.isUserVip());
            }

            @Override
            public void onVipLoadFailed() {
                if (isViewAttached())
                    view.setVipEnabled(true);
            }
        });
        vipManager.refreshVipSilently();
        loadPageState();
    }
}
