/*
 * Drives the toolbox screen: start hands the view the tool list from ToolListBuilder, and the
 * import tool runs a permission check, the album picker, then project creation. onImportClicked
 * secures storage access, openAlbum launches PicSelector, and its selection listener passes the
 * pictures to importPickedPictures. That method builds the pages and a project on a background
 * thread and reports back on the UI thread, with a loading indicator shown for the whole job. The
 * picker's finish callback is invoked on every exit path, and results reach the view only if it is
 * still attached when the task completes.
 */
package toolbox;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.selectpiclib.PicSelector;
import com.ellevik.scannerhd.selectpiclib.SelectedPicture;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.storage.Analytics;
import app.cache.CacheHolder;
import app.export.ProjectRepository;
import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.CompatStorageUtil;
import app.file.ExceptionUtils;
import app.file.FileNames;
import app.file.PermissionUtils;
import app.image3.PageUtils;
import app.loading.ScanLoadingHelper;
import app.settings2.AppSettings;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Task;
import bolts.Continuation;
import ui.dialog.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 导入Presenter
 */
public class ImportPresenter extends BasePresenter<ToolboxView> implements ToolboxPresenter {

    /**
     * Builds a fresh tool list each time start runs.
     */
    private ToolListBuilder toolListBuilder = new ToolListBuilder();

    public ImportPresenter(ToolboxView view) {
        super(view);
    }

    /**
     * Null-safe signal to the picker that handling of a selection is over; each path through
     * importPickedPictures ends here.
     */
    private void notifyPickFinished(PicSelector.OnFinishCallback callback) {
        if (callback != null) callback.onFinish();
    }

    /**
     * Records the album view and import events, then opens the picker from the host activity; the
     * chosen pictures arrive in onSelected.
     */
    private void openAlbum() {
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("album"));
        Analytics.trackEvent("scannerHD_psc_importIMG", null);
        PicSelector.getInstance().startSelect(view.getHostActivity(),
                new PicSelector.OnSelectedListener() {
                    @Override
                    public void onSelected(Activity activity, List<SelectedPicture> pathList, PicSelector.OnFinishCallback callback) {
                        // Logs the picked count, 0 when the list is null or empty, before
                        // importing; the submit event below is sent only for a non-empty pick.
                        AnalysisManager.eventActionWithMap("capAlbum", AnalyticsParams.getNumParams(CollectionUtils.isNotEmpty(pathList) ? pathList.size() : 0));
                        importPickedPictures(activity, pathList, callback);
                        if (pathList != null && pathList.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("value", pathList.size());
                            Analytics.trackEvent("scannerHD_psc_importIMG_footer_submit", map);
                        }
                    }
                }, 200, 0);
    }

    /**
     * Returns the auto-crop setting; importPickedPictures passes this value as the flag to
     * createPageWithOriginImage for each page.
     */
    private boolean isEncryptionEnabled() {
        return AppSettings.isAutoCrop();
    }

    @Override
    public void onImportClicked() {
        // On Android 11+ with all-files access no runtime request is needed; otherwise, including
        // Android 11+ without that access, read permissions are requested and the album opens
        // whether they are granted now or were already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            openAlbum();
        } else {
            PermissionUtils.requestPermissions(view.getHostActivity(), PermissionUtils.getReadPermissions(), new PermissionUtils.PermissionCallback() {

                @Override
                public void onGranted() {
                    openAlbum();
                }

                @Override
                public void onDenied() {
                    // Denial only shows a toast; the album is not opened.
                    Toaster.showResource(R.string.no_file_read_permission);
                }

                @Override
                public void onAlreadyGranted() {
                    openAlbum();
                }
            });
        }
    }

    public void importPickedPictures(Activity activity,
                                     List<SelectedPicture> selectedPictures,
                                     PicSelector.OnFinishCallback callback) {
        Logger.debug("dealSelectPictureFromAlbum");
        // Null or empty selection: notify the callback and skip both the loading indicator and the
        // background work.
        if (!CollectionUtils.isNotEmpty(selectedPictures)) {
            Logger.debug("dealSelectPictureFromAlbum picturePathList is null>error!");
            notifyPickFinished(callback);
            return;
        }
        // This loading indicator is hidden again in both branches of the continuation below.
        ScanLoadingHelper.showLoading(activity, activity.getResources().getString(R.string.ocr_select_pic_dealing), false);
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
                List<String> paths = new ArrayList<>();
                // Under scoped storage each picture is copied through its URI into the app's album
                // directory; dir stays null otherwise and is read only in the scoped branch.
                boolean isScoped = CompatStorageUtil.isScopedStorageEnabled();
                File dir = null;
                if (isScoped) {
                    // We need a place to copy from URI
                    dir = AppDirs.getSelectAlbumDir(activity);
                }
                for (SelectedPicture pic : selectedPictures) {
                    if (isScoped) { // 作用域存储时先把图片复制到应用目录
                        // A unique name built from the picture's base name and extension keeps
                        // copies of same-named pictures from overwriting each other.
                        String fileName = FileNames.getUniqueFileName(dir,
                                FileUtils.getFileNameNoExtension(pic.getPath()),
                                "." + FileUtils.getFileExtension(pic.getPath()));
                        String backupPath = CompatStorageUtil.copyUriToFile(activity,
                                pic.getUri(),
                                new File(dir, fileName).getAbsolutePath());
                        // An empty copy path falls back to the picture's own path, so paths has
                        // exactly one entry per picture; e.g. three picks whose second copy fails
                        // give [copy1, original2, copy3].
                        if (!TextUtils.isEmpty(backupPath)) {
                            paths.add(backupPath);
                            continue;
                        }
                    }
                    paths.add(pic.getPath());
                }
                List<Page> pages = new ArrayList<>();
                int size = paths.size();
                // All pages are created first, with the same default settings and cached value,
                // because createProject takes the whole page list.
                for (int i = 0; i < size; ++i) {
                    Page page = PageUtils.newPage(activity, null, "default", CacheHolder.getCachedValue());
                    pages.add(page);
                }

                ProjectDocDetail projectDocDetail = ProjectRepository.getInstance().createProject(activity, "0", pages);
                // Page i receives the image at paths.get(i), so the two lists must keep the same
                // order and length.
                for (int i = 0; i < size; ++i) {
                    Page page = pages.get(i);
                    ProjectRepository.getInstance().createPageWithOriginImage(activity, page, paths.get(i),
                            isEncryptionEnabled(), "default", true);
                }
                return projectDocDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {
                // A cancelled or failed task logs the stack trace, and still hides the loading
                // indicator and notifies the picker.
                if (task.isCancelled() || task.isFaulted()) {
                    Logger.error(ExceptionUtils.getStackTraceString(task.getError()));
                    ScanLoadingHelper.hideLoading();
                    notifyPickFinished(callback);
                } else {
                    // Runs on the UI thread; a null project becomes an error message, and either
                    // outcome is shown only if the view is still attached.
                    if (task.getResult() == null) {
                        if (isViewAttached()) {
                            view.showError("page is null>error!");
                        }
                    } else {
                        if (isViewAttached()) {
                            view.showDocument(task.getResult());
                        }
                    }
                    ScanLoadingHelper.hideLoading();
                    notifyPickFinished(callback);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void start() {
        // Rebuilds the list each time, so the locale and vendor checks in ToolListBuilder are
        // evaluated again.
        view.showTools(toolListBuilder.buildToolList());
    }
}
