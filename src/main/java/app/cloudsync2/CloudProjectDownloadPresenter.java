package app.cloudsync2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.ellevik.scannerhd.cloud.synccloud.BatchSyncTask;
import com.ellevik.scannerhd.cloud.synccloud.SyncStatusCache;
import com.ellevik.scannerhd.cloud.user.bean.CloudProjectListInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.LoginDialogNew;

import account.UserConfigPrefs;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.biz.BizLocator;
import app.cloud.api.CloudFileService;
import app.cloud.api.DiskService;
import app.export.ProjectRepository;
import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.DateUtil;
import app.file.NumberParseUtil;
import app.file.StringUtils;
import app.image3.PageConfigUtils;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import app.net.ResultCallback;
import app.settings2.AppSettings;
import app.upload.FileTransfer;
import app.wrapper.CloudDriveStatusUpdateEvent;
import executor.ExecutorManager;
import logging.Logger;
import model4.CountHolder;
import model4.CloudListChanged;
import model4.DiskInfoChanged;
import model4.FileListEvent;
import model4.FlagHolder;
import model4.SyncStarted;
import bolts.Continuation;
import bolts.Task;
import ui.dialog.CommonDialog;
import user.UserManager;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * 云文档下载类
 */

public class CloudProjectDownloadPresenter {

    private final static String TAG = "CloudProjectDownloadPresenter";

    /**
     * Set by downloadProject and cleared only in notifyDownloadResult; together with uploading it
     * answers isSyncing, and being static it is shared by every presenter instance.
     */
    private static boolean downloading = false;
    /**
     * Guards startCloudSync against a second concurrent run: it is set before the task chain
     * starts and cleared in the chain's last continuation on the UI thread.
     */
    private static boolean uploading = false;
    /**
     * -100 means the mode has not been read yet; getSyncMode loads it lazily from preferences and
     * setSyncMode overwrites it directly.
     */
    private static int syncMode = -100;

    /**
     * The presence of a project id as a key marks that project as downloading, which isDownloading
     * and markPreviewDownloading rely on. markPreviewDownloading adds the key with DOWNLOADING and
     * finishDownload removes it, and the same map is handed to CloudFileService.downloadFile while
     * the zip is fetched.
     */
    private static Map<String,Integer> downloadProgress = new HashMap<>();

    /**
     * Held weakly so the presenter does not keep a finished screen alive; every dialog or toast
     * first checks get() for null, and instances built with a null activity, as refreshAndSync
     * does, skip all UI steps.
     */
    private WeakReference<Activity> activityRef;

    /**
     * The application context, used for network callbacks, string lookups and repository calls
     * that may finish after the activity has gone.
     */
    private Context context;

    /**
     * Stamped at the end of the listing step of startCloudSync, including when that step fails,
     * and used as the start point of the upload analytics duration.
     */
    long lastSyncTime = 0;

    /**
     * downloadProjects calls onStart with the number of projects actually queued, onProgress once
     * as each project finishes (always passing that total, not a running index), and onFinish with
     * the combined result.
     */
    public interface PreviewCallback{

        void onStart(int downloadSize);
        void onFinish(boolean success);

        void onProgress(int progress);
    }

    /**
     * Reports the outcome of refreshDiskInfo: onNotLogin when no user is logged in or the session
     * expired, onSuccess with the fresh quota, and onFail from the request's finish hook.
     */
    public interface DiskInfoCallback{
        void onNotLogin();
        void onSuccess(DiskInfo diskInfo);
        void onFail();
    }

    /**
     * The activity may be null; the application instance is always used as the working context, so
     * only the UI steps depend on the activity.
     */
    public CloudProjectDownloadPresenter(Activity activity){
        context = BaseApplication.getInstance();
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Fetches the quota from the server, stores it on UserManager, reconciles the local sync mode
     * with the server switch, then calls back and posts DiskInfoChanged. The early return needs a
     * callback, so with a null callback the request is still sent when nobody is logged in.
     */
    public static void refreshDiskInfo(Context context, DiskInfoCallback callback) {
        if (!UserManager.getInstance().isLoggedIn() && callback != null) {
            callback.onNotLogin();
            return;
        }
        DiskService.fetchDiskInfo(new ResultCallback<BaseEntity<DiskInfo>>(context, false, true, true) {
            @Override
            public void onSuccess(BaseEntity<DiskInfo> response) {
                super.onSuccess(response);
                DiskInfo info = response.getPayload();
                UserManager.getInstance().setDiskInfo(info);
                // Local mode with 2 as the default when none is stored.
                int cloudStatus = UserConfigPrefs.getCloudSyncStatus(2);
                // A pending flag means an earlier setSyncMode did not reach the server, so the
                // local mode wins: it is sent again and copied onto the returned info. Otherwise
                // the server decides: a server switch of 0 forces local mode 0, and a server
                // switch that is on while local mode is 0 restores mode 2. Example: local 0,
                // server 1, nothing pending gives local 2; local 1, server 1 leaves it unchanged.
                if (UserConfigPrefs.isNeedUploadCloudStatus()){
                    setSyncMode(context,cloudStatus);
                    info.setDisk_switch(cloudStatus);
                }else if (info.getDisk_switch() == 0) {
                    UserConfigPrefs.setCloudSyncStatus(0);
                }else if (cloudStatus == 0 ){
                    UserConfigPrefs.setCloudSyncStatus(2);
                }

                if (callback!=null) {
                    callback.onSuccess(info);
                }

                // Posted after the callback whether or not a callback was supplied, so listeners
                // refresh even on the background calls that pass null.
                EventBus.getDefault().post(new DiskInfoChanged());
            }

            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                if (callback != null) {
                    callback.onNotLogin();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<DiskInfo> response) {
                super.onRequestFinished(response);
                if (callback!=null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Refreshes the quota and, only on success, starts a sync through a presenter without an
     * activity; with no activity the login and mode 0 dialogs cannot appear, so in those cases
     * nothing starts.
     */
    public static void refreshAndSync(Context context) {

        refreshDiskInfo(context, new DiskInfoCallback() {
            @Override
            public void onNotLogin() {

            }

            @Override
            public void onSuccess(DiskInfo diskInfo) {
                CloudProjectDownloadPresenter downloadPresenter = new CloudProjectDownloadPresenter(null);
                downloadPresenter.requestSync();

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * A queued project is stored with DOWNLOADING, which is 0, so this returns 0 both for a queued
     * project and for one that is not downloading; isDownloading tells them apart.
     */
    public static int getDownloadProgress(String projectId) {
        if (downloadProgress != null) {
            Integer progress = downloadProgress.get(projectId);
            return progress == null ? 0 : progress;
        }
        return 0;
    }

    /**
     * build ProjectDetail
     */
    private ProjectDocDetail buildProjectDetail(final CloudProjectListInfo.CloudProjectBean cloudProjectBean) {
        // Builds a preview project from one cloud list entry: one Page per file-order entry, but
        // only the first page gets a real image, downloaded from first_img_url, while the others
        // get paths that are not filled here. Any exception makes the method return null, which
        // startCloudSync skips.
        ProjectDocDetail projectDetail = null;
        String projectId = cloudProjectBean.getPackage_id();
        try {

            File projectDir = ProjectDocHandler.getProjectDirById(BaseApplication.getInstance(), projectId);
            List<Page> pageList = new ArrayList<>();

            List<String> fileOrder = cloudProjectBean.getFile_order();
            final List<String> uuidList = new ArrayList<>();

            // Without a server file order, names are synthesised from the file count, e.g. a
            // package_file_num of 3 gives "1.jpg", "2.jpg", "3.jpg", and these names become the
            // page directory names.
            if (fileOrder == null) {
                fileOrder = new ArrayList<>();
                int fileNum = cloudProjectBean.getPackage_file_num();
                for (int i = 0; i < fileNum; i++) {
                    fileOrder.add(i + 1 + ".jpg");
                }
            }

            for (int i=0;i<fileOrder.size();i++) {

                // Cloud names are used directly as page directory names, unlike
                // verifyAndCreateProject, which gives every page a fresh random id.
                String uuId = fileOrder.get(i);

                uuidList.add(uuId);

                File pageDir = PageUtils.getPageDir(BaseApplication.getInstance(), projectDir, uuId);
                File originFile = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);
                File scanFile = PageUtils.getResultFile(BaseApplication.getInstance(), pageDir);
                String previewPath = PageUtils.getPreviewFile(BaseApplication.getInstance(), pageDir).getAbsolutePath();
                PageConfig pageConfig = new PageConfig();
                pageConfig.setFilter(ColorFilterTypeEnum.NONE.getColorType());
                Page page = PageUtils.createLitePage(projectId,uuId,scanFile.getAbsolutePath(), previewPath);
                page.setOriginFilePath(originFile.getAbsolutePath());
                // Only the first page is materialised. Old scan and origin files are deleted first
                // so a stale image cannot survive, and the origin is a copy of the downloaded
                // scan. If that copy fails the page is skipped entirely, so the page list is one
                // shorter than the file order.
                if (i == 0) {
                    FileUtils.delete(scanFile);
                    // The download result is not checked here; the copy that follows is the only
                    // success test.
                    downloadFirstImage(cloudProjectBean.getFirst_img_url(), scanFile);
                    FileUtils.delete(originFile);
                    boolean success = FileUtils.copy(scanFile, originFile);
                    if (!success) {
                        continue;
                    }

                    FileUtils.delete(previewPath);
                    Bitmap bitmap = ImageUtils.getBitmap(scanFile);
                    boolean result = PageUtils.saveThumbnail(BaseApplication.getInstance(), previewPath, bitmap);
                    // When no thumbnail can be written, the preview falls back to the full-size
                    // scan file.
                    if (!result) {
                        page.setPreviewFilePath(scanFile.getAbsolutePath());
                    }
                    PageUtils.saveFilterScaleFromOrigin(BaseApplication.getInstance(), projectId, page, pageConfig);
                }
                pageList.add(page);
            }

            // Deletes page directories of this project that are not named in the current file
            // order, for example pages left from an earlier, longer cloud version.
            List<File> fileList = FileUtils.listFilesInDirWithFilter(projectDir, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !uuidList.contains(pathname.getName()) && pathname.isDirectory();
                }
            });

            if (CollectionUtils.isNotEmpty(fileList)) {
                for (File file : fileList) {
                    FileUtils.delete(file);
                }
            }

            // The current database record for this id is passed along and may be null for a
            // project not yet known locally.
            projectDetail = ProjectDocHandler.createProjectDetail(BaseApplication.getInstance(), pageList,
                    projectId, cloudProjectBean.getPackage_name(), BizLocator.getSyncBiz().findByPath(projectId));

            // The preview mark makes refreshLocalSyncStatus leave this project alone and lets
            // markPreviewDownloading accept it for a full download later.
            projectDetail.setPreview(true);

            String createTime = cloudProjectBean.getCreated_at();
            String updateTime = cloudProjectBean.getUpdated_at();
            // A missing updated_at falls back to created_at, so both stored times come from server
            // strings parsed to seconds.
            if (updateTime == null) {
                updateTime = cloudProjectBean.getCreated_at();
            }
            long createTimeL = DateUtil.parseTimeToSeconds(createTime);
            long updateTimeL = DateUtil.parseTimeToSeconds(updateTime);

            projectDetail.setCreateTime(createTimeL);

            projectDetail.setUpdateTime(updateTimeL);

        } catch (Exception e) {
            e.printStackTrace();
            projectDetail = null;
        }

        return projectDetail;
    }

    private void downloadFirstImage(String imageUrl, File downloadFile) {
        FileTransfer.downloadFile(imageUrl, downloadFile.getAbsolutePath());
    }

    /**
     * True when the cached quota has used >= space. It returns false when nobody is logged in, no
     * info is cached or a value fails to parse. The upload check in startCloudSync uses > instead,
     * so with used 500 and space 500 this reports full while that check still allows an upload.
     */
    public  static boolean isDiskFull() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return false;
        }
        DiskInfo diskInfo = UserManager.getInstance().getDiskInfo();
        if (diskInfo == null) {
            return false;
        }

        try {
            return Long.parseLong(diskInfo.getDisk_used()) >= Long.parseLong(diskInfo.getDisk_space());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only the presence of the key matters; the stored progress value is ignored.
     */
    public static boolean isDownloading(String projectId) {

        return downloadProgress != null && downloadProgress.get(projectId) != null;
    }

    public static boolean isSyncing() {
        return uploading || downloading;
    }

    /**
     * Stores the new mode and sends it to the server before syncing; startCloudSync itself does
     * not recheck Wi-Fi, so choosing here is enough to start.
     */
    private void enableCloudSync(final int status) {
        setSyncMode(context,status);

        startCloudSync();
    }

    private void enableCloudSyncDefault() {
        enableCloudSync(1);
    }

    /**
     * Aligns the per-user sync status rows with the cloud list. A null or empty list clears every
     * row of the user, if any exist, and refreshes all project directories. Otherwise rows are
     * kept at status 1 or deleted depending on what the cloud and local records show.
     */
    private void refreshLocalSyncStatus(List<CloudProjectListInfo.CloudProjectBean> cloudList){
        String userCode = UserManager.getInstance().getUserCode();
        if (!CollectionUtils.isNotEmpty(cloudList)) {
            try {
                if (CollectionUtils.isNotEmpty(BizLocator.getUserBiz().findByAccount(userCode))) {
                    Logger.debug(TAG, "refreshLocalProjectSyncStatus: clear all localSyncStatus");
                    BizLocator.getUserBiz().clearSyncStatus(userCode);
                    ProjectRepository.getInstance().refreshAllDirs(context);
                    EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            List<String> globalCloudIds = new ArrayList<>();
            List<String> successfulIds = new ArrayList<>();
            List<String> previewIds = new ArrayList<>();
            for (CloudProjectListInfo.CloudProjectBean cloudProjectBean : cloudList) {
                try {
                    String projectId = cloudProjectBean.getPackage_id();
                    // Projects flagged as deleted locally and preview projects are left out of
                    // globalCloudIds; previews are recorded separately so their rows are not
                    // touched below.
                    ScannerDocumentPojo pojo = BizLocator.getSyncBiz().findByPath(projectId);
                    if (pojo != null) {
                        if (pojo.getDeleteFlag() != 0) {
                            continue;
                        }
                        if (pojo.isPreview()) {
                            previewIds.add(projectId);
                            continue;
                        }
                        long localUpdateTime = pojo.getUpdateTime();
                        long cloudUpdateTime = DateUtil.parseTimeToSeconds(cloudProjectBean.getUpdated_at());
                        // Identical update times, with -1 standing for a failed parse, mean local
                        // and cloud agree, so the row is set to 1 and the id counts as already
                        // uploaded.
                        if (localUpdateTime == cloudUpdateTime && cloudUpdateTime != -1) {
                            CloudSyncStatusPojo cloudSyncStatusPojo = BizLocator.getUserBiz().findByPath(userCode, projectId);
                            if (cloudSyncStatusPojo != null) {
                                cloudSyncStatusPojo.setStatus(1);
                                BizLocator.getUserBiz().update(cloudSyncStatusPojo);
                            }
                            successfulIds.add(projectId);
                        }

                    }
                    // Reached for cloud projects with no local record and for non-preview local
                    // ones whether or not their times matched.
                    globalCloudIds.add(projectId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When every cloud entry was skipped, the rows stay as they are and no update event is
            // posted.
            if (!CollectionUtils.isNotEmpty(globalCloudIds)) {
                return;
            }

            try {
                List<CloudSyncStatusPojo> localCloudSyncStatusPojos = BizLocator.getUserBiz().findByAccount(userCode);
                if (!CollectionUtils.isNotEmpty(localCloudSyncStatusPojos)) {
                    return;
                }

                // Each local row is kept at status 1 if its project is on the cloud with a version
                // and a status other than 0 or 2, or if the times matched above; preview projects
                // are left unchanged, and every other row is deleted. Example: a row with status 2
                // whose project is on the cloud with a different update time is deleted.
                for (CloudSyncStatusPojo cloudSyncStatusPojo : localCloudSyncStatusPojos) {
                    String mIdentifer = cloudSyncStatusPojo.getProject_id();
                    boolean needUpload = false;
                    if (globalCloudIds.contains(mIdentifer)
                            && !TextUtils.isEmpty(cloudSyncStatusPojo.getVersion())
                            && cloudSyncStatusPojo.getStatus() != 0
                            && cloudSyncStatusPojo.getStatus() != 2) {

                        needUpload = true;
                    }

                    boolean hasUpload = successfulIds.contains(mIdentifer);

                    if (previewIds.contains(mIdentifer)) {
                        continue;
                    }

                    if (needUpload || hasUpload) {
                        cloudSyncStatusPojo.setStatus(1);
                        BizLocator.getUserBiz().update(cloudSyncStatusPojo);
                        continue;
                    }

                    BizLocator.getUserBiz().deleteSyncStatus(userCode,mIdentifer);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted even when the loop above threw, since the catch only logs.
            EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
        }
    }

    /**
     * Queues a project for full download: it accepts only a preview project that has no entry in
     * downloadProgress yet, records DOWNLOADING and posts a FileListEvent with state 1. A null
     * project, a non-preview one or a second call for the same id only logs and returns false.
     */
    private boolean markPreviewDownloading(ScannerDocumentPojo project) {
        String message;
        if (project == null) {
            message = "downloadPreviewProject: ";
        } else {
            if (project.isPreview() && downloadProgress.get(project.getIdentifier()) == null) {
                String ProjectId = project.getIdentifier();
                downloadProgress.put(ProjectId,DOWNLOADING);
                EventBus.getDefault().post(new FileListEvent(ProjectId, 0L, 10000L, 1));
                return  true;
            }
            message = " project not preview or downloading error: ";
        }
        Logger.error(TAG, message);
        return false;
    }

    /**
     * Shown when mode 2 is set and Wi-Fi is off; confirming switches to mode 1 and syncs at once,
     * and cancelling does nothing.
     */
    private void showNetworkTipDialog() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.build().setTitle(activity.getString(R.string.hint))
                .setMessage(activity.getResources().getString(R.string.str_cloud_sync_network_tip))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .setPositiveButtonWhite(activity.getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enableCloudSyncDefault();
                    }
                })
                .show();
    }

    /**
     * The value stored for a queued project in downloadProgress.
     */
    private static final int DOWNLOADING = 0;

    /**
     * Runs the full download of one preview project as three chained steps: confirm the project
     * still exists in the cloud, download and unpack it, then record the result on the UI thread.
     * SyncStarted and the final FlagHolder are posted here only when totalSize is 1, since
     * downloadProjects posts its own for a batch.
     */
    private Task<Boolean> downloadAndFinish(final ScannerDocumentPojo project, final PreviewCallback callback, final int totalSize) {
        final boolean finallyPostResult = (totalSize == 1);
        if (finallyPostResult) {
            EventBus.getDefault().post(new SyncStarted());
        }

            return Task.call(new Callable<Boolean>(){
                @Override
                public Boolean call() {
                    // Lists every cloud project (page size Integer.MAX_VALUE) to check that this
                    // id is still there. On a successful response without the id, including an
                    // empty body, the local project is removed and false is returned; an
                    // unsuccessful response only returns false.
                    Response<BaseEntity<CloudProjectListInfo>> response = CloudFileService.getProjectList(1, Integer.MAX_VALUE, 1);
                    if (response.isSuccessful()) {
                        BaseEntity<CloudProjectListInfo> baseEntity;
                        if ((baseEntity = response.body()) != null) {
                            List<CloudProjectListInfo.CloudProjectBean> cloudList = baseEntity.getPayload().getList();
                            if (CollectionUtils.isNotEmpty(cloudList)) {
                                for (int i = 0; i < cloudList.size(); i++) {
                                    if (TextUtils.equals(cloudList.get(i).getPackage_id(), project.getIdentifier())) {
                                        return true;
                                    }
                                }
                            }
                        }

                        ProjectRepository.getInstance().removeProjects(context, Collections.singletonList(project.getIdentifier()));


                    }

                    return false;
                }
            }, ExecutorManager.getDownloadExecutor())
                    .continueWith(new Continuation<Boolean, Boolean>() {
                        @Override
                        public Boolean then(Task<Boolean> task) {
                            // Only a project confirmed in the cloud goes on to the download and
                            // unpack step.
                            if (!task.isCompleted() || !task.getResult()) {
                                return false;
                            }

                            return verifyAndCreateProject(project);
                        }
                    }, ExecutorManager.getDownloadExecutor())
                    .continueWith(new Continuation<Boolean, Boolean>() {
                        @Override
                        public Boolean then(Task<Boolean> task) {
                            // onProgress receives totalSize every time, not a running count, so
                            // callers must count calls themselves.
                            if (callback != null) {
                                callback.onProgress(totalSize);
                            }
                            // A faulted or cancelled earlier step counts as failure; on success
                            // the in-memory project loses its preview mark.
                            boolean result = !task.isFaulted() && !task.isCancelled() && task.getResult();
                            String projectId = project.getIdentifier();
                            if (result) {
                                project.setPreview(false);
                            }

                            // Removes the project from downloadProgress on success and on failure,
                            // so the same project can be queued again later.
                            finishDownload(projectId, result);

                            if (finallyPostResult) {
                                EventBus.getDefault().post(new FlagHolder(result));
                            }

                            return result;

                        }
                    }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Full sync pass in four chained steps that alternate between the download executor and the UI
     * thread: list the cloud and create previews, reload the document list, check quota and upload
     * readiness, then report. The uploading flag makes a second call return while a pass is
     * running.
     */
    private void startCloudSync() {
        if (uploading) {
            return;
        }

        uploading = true;
        EventBus.getDefault().post(new SyncStarted());

        Task.call(new Callable<Boolean>(){
            @Override
            public Boolean call() {

                boolean successful = true;
                // Any failed layer (HTTP, empty body, missing payload) marks the pass unsuccessful
                // but still lets the later steps run.
                Response<BaseEntity<CloudProjectListInfo>> response = CloudFileService.getProjectList(1, Integer.MAX_VALUE, 1);
                if (response.isSuccessful()) {
                    BaseEntity<CloudProjectListInfo> baseEntity;
                    if ((baseEntity = response.body()) != null) {
                        if (baseEntity.getPayload() != null) {
                            List<CloudProjectListInfo.CloudProjectBean> cloudList = baseEntity.getPayload().getList();
                            // Must run before filterCloudProjects, because that method removes
                            // entries from cloudList in place and the status rows need the
                            // complete list.
                            refreshLocalSyncStatus(cloudList);

                            filterCloudProjects(cloudList);

                            // After filtering, cloudList holds only the projects that should be
                            // created locally as previews.
                            final int NUM = cloudList.size();

                            for (int i = 0; i < NUM; i++) {
                                CloudProjectListInfo.CloudProjectBean cloudProjectBean = cloudList.get(i);
                                ProjectDocDetail projectDetail = buildProjectDetail(cloudProjectBean);

                                if (projectDetail != null) {
                                    // Every preview that could be built is saved with its cloud
                                    // entry; entries for which buildProjectDetail returned null
                                    // are skipped.
                                    ProjectRepository.getInstance().saveEditProjectCloudSync(10016, BaseApplication.getInstance(), projectDetail, cloudProjectBean);
                                }
                            }
                        } else {
                            successful = false;
                        }
                    }else {
                        successful = false;
                    }
                }else {
                    successful = false;
                }

                lastSyncTime = System.currentTimeMillis();
                return successful;
            }
        }, ExecutorManager.getDownloadExecutor()).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) {

                // The document list is reloaded whenever the listing step did not throw, even if
                // the cloud listing itself failed.
                if (!task.isFaulted()&& !task.isCancelled()) {
                    ProjectRepository.getInstance().loadScannerDocList(BaseApplication.getInstance(), "0", 50, true, AppSettings.getFileOrderType(), null, 10019);
                }

                return !task.isFaulted() && !task.isCancelled() && Boolean.TRUE.equals(task.getResult());
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Boolean, BatchSyncTask.SyncCheckResult>() {
            @Override
            public BatchSyncTask.SyncCheckResult then(Task<Boolean> task) {
                boolean successful = false;
                if (task != null && !task.isFaulted() && task.getResult()) {
                    successful = true;
                }

                // Upload phase on the download executor: collects the unsynced project ids and
                // fetches the quota again before anything is uploaded.
                List<String> needUploadList = ProjectRepository.getInstance().getUnsyncedProjectIds();
                boolean overLimit = false;
                Logger.debug(TAG, "need upload list: " + CollectionUtils.size(needUploadList));
                boolean canUpload = true;
                Response<BaseEntity<DiskInfo>> call = DiskService.getDiskInfoCall();
                DiskInfo diskInfo;
                // A failed quota request blocks the upload without setting overLimit, so the
                // report step shows the generic failure message.
                if (call.body() != null && call.isSuccessful() && call.body().getStatus() == 0
                        && (diskInfo = call.body().getPayload()) != null) {
                    UserManager.getInstance().setDiskInfo(diskInfo);
                    // Only a quota strictly exceeded blocks the upload: used 500 with space 500
                    // still proceeds, used 501 does not.
                    if (NumberParseUtil.parseLong(diskInfo.getDisk_used()) > NumberParseUtil.parseLong(diskInfo.getDisk_space())) {
                        canUpload = false;
                        overLimit = true;
                        Logger.error("checkCloudDiskSpace:file too large >error!");
                    }

                } else {
                    canUpload = false;
                }

                if (canUpload) {
                    // With enough room, BatchSyncTask decides from the unsynced list and the
                    // listing result whether an upload is ready.
                    return BatchSyncTask.newInstance().buildCheckResult(needUploadList, successful);
                }

                // Not ready to upload; overLimit chooses between the full-disk and the generic
                // failure message below.
                BatchSyncTask.SyncCheckResult checkResult = new BatchSyncTask.SyncCheckResult(false,overLimit,successful);
                return checkResult;
            }
        }, ExecutorManager.getDownloadExecutor()).continueWith(new Continuation<BatchSyncTask.SyncCheckResult, Object>() {
            @Override
            public Object then(Task<BatchSyncTask.SyncCheckResult> task) {

                // Cleared before the result checks so that a faulted or cancelled chain still
                // allows the next sync.
                uploading = false;

                if (task == null || task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                    return null;
                }

                BatchSyncTask.SyncCheckResult result = task.getResult();

                Map<String, Object> lparam = new HashMap<>();
                // Measures from the end of the listing step to now, not from the start of the
                // whole pass.
                lparam.put("finishTime", ReportLabels.durationRange(System.currentTimeMillis(), lastSyncTime));
                lparam.put("sessionNum", ReportLabels.pageCountRange(result.getFileCount()));
                lparam.put("size", ReportLabels.fileSizeRange(result.getTotalSize()));
                lparam.put("status", result.isReadyToUpload() ? 1 : 0);
                lparam.put("deviceNetwork", ReportLabels.networkType());
                lparam.put("cloudNetwork", ReportLabels.networkLabel());
                Analytics.trackEvent("scannerHD_psc_project_project_upload", lparam);

                // Success shows a toast when the activity is still alive, refreshes the quota
                // without a callback and posts FlagHolder(true); failure shows the full-disk or
                // generic message and posts FlagHolder(false).
                if (result.isReadyToUpload()) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.str_sync_success), Toast.LENGTH_SHORT).show();
                    }

                    refreshDiskInfo(context, null);
                    EventBus.getDefault().post(new FlagHolder(true));
                }else {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        String failStr = result.isOverLimit() ? activity.getString(R.string.str_cloud_popview_full) : activity.getString(R.string.str_sync_fail);
                        Toast.makeText(activity, failStr, Toast.LENGTH_SHORT).show();
                    }
                    EventBus.getDefault().post(new FlagHolder(false));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Caches the mode, stores it, posts it as a CountHolder and turns the server switch on for any
     * mode above 0 (1 or 2) and off otherwise. The request's finish hook sets the pending-upload
     * flag and onSuccess clears it; refreshDiskInfo sends the local mode again while the flag is
     * still set.
     */
    public static void setSyncMode(Context context, final int syncMode) {

        CloudProjectDownloadPresenter.syncMode = syncMode;

        UserConfigPrefs.setCloudSyncStatus(syncMode);

        EventBus.getDefault().post(new CountHolder(syncMode));

        int diskSwitch = syncMode > 0 ? 1 : 0;
        DiskService.setDiskSwitch(diskSwitch, new ResultCallback<BaseEntity<DiskInfo>>(context,false,true) {
            @Override
            public void onRequestFinished(BaseEntity<DiskInfo> response) {
                super.onRequestFinished(response);
                UserConfigPrefs.setNeedUploadCloudStatus(true);
            }

            @Override
            public void onSuccess(BaseEntity<DiskInfo> response) {
                super.onSuccess(response);
                UserConfigPrefs.setNeedUploadCloudStatus(false);
            }
        });
    }

    /**
     * Resets the project's status row to 0 and clears its version, then, if the current mode
     * allows syncing, hands the single id to BatchSyncTask.syncAll on the UI thread. Each listener
     * outcome ends in notifyDownloadResult, which clears the downloading flag set here, and
     * success also refreshes the quota.
     */
    public static void downloadProject(final String identifier) {
        EventBus.getDefault().post(new SyncStarted());
        downloading = true;
        Task.call(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                String userCode = UserManager.getInstance().getUserCode();
                // With no logged-in user code the task yields false and the continuation reports
                // failure.
                if (TextUtils.isEmpty(userCode)) {
                    return false;
                }

                CloudSyncStatusPojo cloudSyncStatusPojo = BizLocator.getUserBiz().findByPath(userCode, identifier);
                if (cloudSyncStatusPojo != null && cloudSyncStatusPojo.getStatus() != 0) {
                    cloudSyncStatusPojo.setStatus(0);
                    cloudSyncStatusPojo.setVersion(null);
                    BizLocator.getUserBiz().update(cloudSyncStatusPojo);
                }

                return isSyncAllowed();
            }
        }, ExecutorManager.getDownloadExecutor()).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // A null or false result covers both a missing user and a mode that forbids
                // syncing now.
                if (task.getResult() == null || !task.getResult()) {
                    notifyDownloadResult(false);
                }else {

                    List<String> projectIds = new ArrayList<>();
                    projectIds.add(identifier);

                    BatchSyncTask.newInstance().syncAll(projectIds, new SyncStatusCache.SyncListener() {
                        @Override
                        public void onOverSize(String projectId) {
                            notifyDownloadResult(false);
                        }

                        @Override
                        public void onFailed(String projectId, String msg) {
                            notifyDownloadResult(false);
                        }

                        @Override
                        public void onSuccess(String projectId) {
                            notifyDownloadResult(true);
                            refreshDiskInfo(BaseApplication.getInstance(), null);
                        }
                    });
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Frees the project for a new download and posts its final list state: 3 on success, 2 on
     * failure.
     */
    private void finishDownload(String identifier, boolean result) {
        downloadProgress.remove(identifier);

        if (!result) {
            EventBus.getDefault().post(new FileListEvent(identifier, 0L, 0L, 2));
        }else {
            EventBus.getDefault().post(new FileListEvent(identifier, 0L, 0L, 3));
        }
    }

    /**
     * The only place that clears downloading; it also posts the outcome to subscribers.
     */
    private static void notifyDownloadResult(boolean result) {
        downloading = false;
        EventBus.getDefault().post(new FlagHolder(result));
    }

    /**
     * Mode 1 syncs at once. Mode 2 syncs only when NetworkUtils.isWifiConnected() holds; otherwise it asks
     * first, and confirming switches to mode 1. Mode 0 offers to enable sync, and confirming sets
     * mode 2. Other values do nothing.
     */
    private void startSyncIfAllowed(){
        // Unlike refreshDiskInfo, which defaults to 2, this falls back to mode 1 when no mode is
        // stored.
        final int syncMode = UserConfigPrefs.getCloudSyncStatus(1);
        switch (syncMode) {
            case 2:
                if (!NetworkUtils.isWifiConnected()) {
                    showNetworkTipDialog();
                }else {
                    startCloudSync();
                }
                return;
            case 0:
                Activity activity = activityRef.get();
                // Without a live activity the offer to enable sync cannot be shown, so nothing
                // happens.
                if (activity == null) {
                    return;
                }
                CommonDialog commonDialog = new CommonDialog(activity);
                commonDialog.build()
                        .setMessage(activity.getString(R.string.str_file_cloud_refresh_open_tip))
                        .setNegativeButton(activity.getString(R.string.cancel), null)
                        .setPositiveButtonWhite(activity.getString(R.string.str_cloud_open_now), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enableCloudSync(2);
                            }
                        })
                        .show();
                return;
            case 1:
                startCloudSync();
                return;
        }
    }

    /**
     * Same modes as startSyncIfAllowed without any dialog: 1 is always allowed, 2 only when
     * NetworkUtils.isWifiConnected() holds, anything else is refused.
     */
    private static boolean isSyncAllowed(){
        final int syncMode = UserConfigPrefs.getCloudSyncStatus(1);
        switch (syncMode) {
            case 2:
                if (!NetworkUtils.isWifiConnected()) {
                    return false;
                }
                // falls through
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * The context argument is used only to refresh the quota after a successful delete; the
     * request itself is bound to the application instance.
     */
    public static void deleteCloudFiles(Context context, List<String> projectIds) {
        CloudFileService.deleteFiles(projectIds, new ResultCallback<BaseEntity<Object>>(BaseApplication.getInstance(),false,true) {
            @Override
            public void onRequestFinished(BaseEntity<Object> response) {
                super.onRequestFinished(response);
                Logger.debug("deleteCloudFile -- fail");
            }

            @Override
            public void onSuccess(BaseEntity<Object> response) {
                super.onSuccess(response);
                refreshDiskInfo(context, null);
                Logger.debug("deleteCloudFile -- success");
            }
        });
    }

    /**
     * Turns a downloaded cloud zip into a complete local project on the download executor. It
     * downloads the zip, records analytics, unzips into the cloud folder under the project id,
     * creates one new page per image in the stored page order, removes older page folders and
     * saves the rebuilt project with preview cleared. Any failure returns false.
     */
    private boolean verifyAndCreateProject(ScannerDocumentPojo project) {

        if (project == null) {
            return false;
        }

        boolean result;

        long start = System.currentTimeMillis();
        File downloadFile = downloadZipFile(project.getIdentifier());
        Map<String, Object> lparam = new HashMap<>();
        // The duration is taken right after the download, so it covers only the transfer, not the
        // unzip.
        lparam.put("finishTime",ReportLabels.durationRange(System.currentTimeMillis(),start));
        lparam.put("sessionNum", ReportLabels.pageCountRange(project.getPageCount()));
        int isSuccessful = 0;
        // Size is reported only for a file that exists; status 1 means the zip arrived, 0 that it
        // did not.
        if (FileUtils.isFileExists(downloadFile)) {
            lparam.put("size",ReportLabels.fileSizeRange(FileUtils.getLength(downloadFile.getAbsolutePath())));
            isSuccessful = 1;
        }
        lparam.put("status",isSuccessful);
        lparam.put("deviceNetwork", ReportLabels.networkType());
        lparam.put("cloudNetwork", ReportLabels.networkLabel());
        Analytics.trackEvent("scannerHD_psc_project_project_download",lparam);

        if (!FileUtils.isFileExists(downloadFile)) {
            return false;
        }

        File cloudRoot = AppDirs.getCloudFileDir(BaseApplication.getInstance());
        String fileName = project.getIdentifier();
        File unzipDir = new File(cloudRoot, fileName);
        // Clears a previous unzip of the same id so images of an older version cannot mix in.
        FileUtils.delete(unzipDir);
        FileUtils.createOrExistsDir(unzipDir);
        try {
            ZipUtils.unzipFile(downloadFile, unzipDir);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed unzip the folder's contents are cleared before returning, so no partial
            // pages are used.
            FileUtils.deleteAllInDir(unzipDir);
            Logger.debug(TAG, "verifyAndCreateProject: unzipFile failed--->" + fileName);
            return false;
        }

        // Lists files recursively and indexes them by bare file name; if two folders hold the same
        // name, the one listed later replaces the earlier one in sortMap.
        List<File> unzipFileList = FileUtils.listFilesInDirWithFilter(unzipDir, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        }, true);

        if (!CollectionUtils.isNotEmpty(unzipFileList)) {
            FileUtils.deleteAllInDir(unzipDir);
            Logger.debug(TAG, "verifyAndCreateProject: unzipDir is empty--->" + fileName);
            return false;
        }

        Map<String, File> sortMap = new HashMap<>();
        for (File unzipFile : unzipFileList) {
            sortMap.put(unzipFile.getName(), unzipFile);
        }

        try {
            File projectDir = ProjectDocHandler.getProjectDirById(BaseApplication.getInstance(), fileName);
            List<Page> pageList = new ArrayList<>();

            // Page order comes from the project's comma-separated page names, e.g. "a.jpg,b.jpg"
            // gives a then b. With no stored names, the HashMap key order is used, which follows
            // no defined order.
            List<String> oldNameList = StringUtils.split(project.getPages(), ",");
            if (!CollectionUtils.isNotEmpty(oldNameList)) {
                oldNameList = new ArrayList<>(sortMap.keySet());
            }

            final List<String> uuidList = new ArrayList<>();

            for (String name : oldNameList) {
                File unzipFile = sortMap.get(name);

                // Names listed on the project but absent from the zip are skipped, so the rebuilt
                // project can have fewer pages.
                if(!FileUtils.isFileExists(unzipFile)){
                    continue;
                }

                // Each page gets a new 32-character hex id, which lets the cleanup below treat
                // every older page folder as stale.
                String uuId = UUID.randomUUID().toString().replace("-", "");

                uuidList.add(uuId);

                File pageDir = PageUtils.getPageDir(context, projectDir, uuId);
                File scanFile = PageUtils.getResultFile(context, pageDir);

                FileUtils.delete(scanFile);
                // Scan and origin start as identical copies of the unzipped image; if either copy
                // fails the page is left out.
                boolean success = FileUtils.copy(unzipFile, scanFile);
                if (!success) {
                    continue;
                }

                File originFile = PageUtils.getOriginFile(context, pageDir);
                FileUtils.delete(originFile);

                success = FileUtils.copy(unzipFile, originFile);
                if (!success) {
                    continue;
                }

                String previewPath = PageUtils.getPreviewFile(context, pageDir).getAbsolutePath();
                FileUtils.delete(previewPath);

                Bitmap bitmap = ImageUtils.getBitmap(unzipFile);
                boolean isSuccess = PageUtils.saveThumbnail(context, previewPath, bitmap);
                // Without a thumbnail, the page previews from its full scan file.
                if (!isSuccess) {
                    previewPath = scanFile.getAbsolutePath();
                }

                Page page = PageUtils.createLitePage(fileName, uuId, scanFile.getAbsolutePath(), previewPath);

                page.setOriginFilePath(originFile.getAbsolutePath());


                PageConfig pageConfig = page.getPageConfig();

                // A page without a config gets one with no colour filter before scaling and
                // saving.
                if (pageConfig == null) {
                    pageConfig = new PageConfig();
                    pageConfig.setFilter(ColorFilterTypeEnum.NONE.getColorType());
                    page.setPageConfig(pageConfig);
                }

                PageUtils.saveFilterScaleFromOrigin(context, fileName, page, pageConfig);

                String configPath = page.getConfigFilePath();

                // The config is written to the page's own config file so the page can be reopened
                // with the same filter.
                PageConfigUtils.savePageConfig(configPath, pageConfig);

                pageList.add(page);
            }

            // Removes every page folder not created in this run, including the ones made while the
            // project was a preview.
            List<File> fileList = FileUtils.listFilesInDirWithFilter(projectDir, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !uuidList.contains(pathname.getName()) && pathname.isDirectory();
                }
            });

            if (CollectionUtils.isNotEmpty(fileList)) {
                for (File file : fileList) {
                    FileUtils.delete(file);
                }
            }

            ProjectDocDetail projectDetail = ProjectDocHandler.createProjectDetail(context, pageList,
                    fileName, project.getTitle(), BizLocator.getSyncBiz().findByPath(fileName));

            // The passed object also receives the new page list so callers holding it see the
            // rebuilt pages.
            if (project instanceof ProjectDocDetail) {
                ((ProjectDocDetail) project).setPageList(pageList);
                ((ProjectDocDetail) project).calibrationPages();
            } else {
                project.calibrationPages(pageList);
            }
            // The saved detail keeps the create and update times of the local record and is no
            // longer a preview.
            projectDetail.setPreview(false);
            projectDetail.setCreateTime(project.getCreateTime());
            projectDetail.setUpdateTime(project.getUpdateTime());

            ProjectRepository.getInstance().updateProjectDetail(context, projectDetail);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Cleanup only runs on success; on an earlier failed return the zip stays in the cloud
        // folder until downloadZipFile deletes it before the next download of the same id.
        result = true;

        FileUtils.delete(unzipDir);
        FileUtils.delete(downloadFile);

        return result;
    }

    /**
     * Downloads a project's zip to <cloud folder>/<id>.zip, or to a timestamp name when the id is
     * empty, deleting any old copy first. downloadProgress is handed to the transfer, and a failed
     * download returns null.
     */
    private File downloadZipFile(String projectId) {
        File cloudRoot = AppDirs.getCloudFileDir(BaseApplication.getInstance());
        String fileName = (TextUtils.isEmpty(projectId) ? System.currentTimeMillis() + "" : projectId)+".zip";
        File downloadFile = new File(cloudRoot, fileName);
        FileUtils.delete(downloadFile);

        if (!CloudFileService.downloadFile(1, 1, projectId, downloadFile.getAbsolutePath(),downloadProgress)) {
            Logger.debug(TAG, "downloadFileAsync: download failed--->" + projectId);
            return null;
        }

        return downloadFile;
    }

    /**
     * Narrows cloudProjectBeanList in place to the projects that should become local previews and
     * applies cloud changes locally. Every local folder name that no cloud entry matches is passed
     * to removeProjects, every status-1 id no longer on the cloud has its project record and cache
     * entry deleted, and a title changed on the cloud is applied to the local copy.
     */
    private void filterCloudProjects(final List<CloudProjectListInfo.CloudProjectBean> cloudProjectBeanList) {
        if (cloudProjectBeanList == null) {
            Logger.debug(TAG, "filterCloudProject: cloudProjectBeanList is null");
            return;
        }

        // Folder names from the database; each name matched by a cloud entry is taken out, and
        // what remains is removed at the end.
        List<String> localProjectIdList = BizLocator.getDatabase().getFolderDao().getAllNames();


        String userCode = UserManager.getInstance().getUserCode();
        // Ids whose status is 1; matched ids are taken out, and the rest are treated as deleted
        // from the cloud.
        List<String> localSyncDeleteProjectIdList = BizLocator.getUserBiz().findPathsByStatus(userCode, 1);

        Iterator<CloudProjectListInfo.CloudProjectBean> iterator = cloudProjectBeanList.iterator();
        while (iterator.hasNext()) {
            CloudProjectListInfo.CloudProjectBean cloudProjectBean = iterator.next();
            try {
                String projectId = cloudProjectBean.getPackage_id();



                localSyncDeleteProjectIdList.remove(projectId);

                // A project that already has a local folder is dropped from the list, since the
                // iterator.remove below is reached.
                if (localProjectIdList.contains(projectId)) {
                    localProjectIdList.remove(projectId);
                } else {

                    CloudSyncStatusPojo cloudSyncStatusPojo = BizLocator.getUserBiz().findByPath(userCode, projectId);

                    // The same version on both sides means the content is in sync; only a title
                    // renamed on the cloud is copied locally before the entry is dropped.
                    if (cloudSyncStatusPojo != null && TextUtils.equals(cloudSyncStatusPojo.getVersion(), cloudProjectBean.getVersion())) {
                        ScannerDocumentPojo localProject = BizLocator.getSyncBiz().findByPath(projectId);
                        if (localProject != null && !TextUtils.equals(localProject.getTitle(), cloudProjectBean.getPackage_name())) {

                            ProjectDocHandler.fillExtraParams(BaseApplication.getInstance(), localProject);
                            ProjectRepository.getInstance().renameDocumentWithCloud(BaseApplication.getInstance(), localProject, cloudProjectBean.getPackage_name(), true, DateUtil.parseTimeToSeconds(cloudProjectBean.getUpdated_at()));
                        }
                        Logger.debug(TAG, "filterCloudProject: syncStatusPojo exist--->" + projectId);
                    } else {
                        ScannerDocumentPojo localProject = BizLocator.getSyncBiz().findByPath(projectId);
                        
                        // A locally deleted project or one being synced is dropped. A cloud
                        // project with no local record is kept, and so is one whose local update
                        // time is older than the cloud's. Example: local 100 and cloud 200 keep
                        // the entry; local 200 and cloud 200, or local 300 and cloud 200, drop it.
                        if (localProject != null && localProject.getDeleteFlag() != 0) {
                            Logger.debug(TAG, "filterCloudProject: project has deleted--->" + projectId);
                        } else if (!SyncStatusCache.isSyncing(projectId)) {
                            if (localProject == null) {
                                continue;
                            }
                            long localUpdateTime = localProject.getUpdateTime();
                            long cloudUpdateTime = DateUtil.parseTimeToSeconds(cloudProjectBean.getUpdated_at());
                            // keep cloud projects that are newer than the local copy
                            if (localUpdateTime != cloudUpdateTime && localUpdateTime <= cloudUpdateTime) {
                               continue;
                            }
                        }
                    }
                }
                // If the body above throws, this removal is skipped and the entry stays in the
                // list.
                iterator.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CollectionUtils.isNotEmpty(localProjectIdList)) {
            ProjectRepository.getInstance().removeProjects(context, localProjectIdList);
        }

        if (CollectionUtils.isNotEmpty(localSyncDeleteProjectIdList)) {
            for (int i = 0; i < localSyncDeleteProjectIdList.size(); i++) {
                String projectId = localSyncDeleteProjectIdList.get(i);
                if (!TextUtils.isEmpty(projectId)) {
                    BizLocator.getProjectDao().deleteByProjectId(projectId);
                    SyncStatusCache.removeStatus(projectId);
                }
                
            }

            // CloudListChanged is posted on the UI thread, and only when at least one
            // cloud-deleted project was processed.
            Task.call(new Callable<Object>(){

                @Override
                public Object call() {
                    EventBus.getDefault().post(new CloudListChanged());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Reads the stored mode on first use, with 1 as the default, and returns the cached value
     * afterwards until setSyncMode changes it.
     */
    public static int getSyncMode() {
        if (syncMode == -100) {
            syncMode = UserConfigPrefs.getCloudSyncStatus(1);
        }
        return syncMode;
    }

    /**
     * Entry point for a user sync. Without a login it shows the login dialog when an activity is
     * alive and stops. Otherwise it checks connectivity on a background thread, showing a
     * no-network toast there, and then applies the mode rules of startSyncIfAllowed on the UI
     * thread.
     */
    public void requestSync(){
        if (!UserManager.getInstance().isLoggedIn()) {
            Activity activity = activityRef.get();
            if (activity != null) {
                LoginDialogNew loginDialog = new LoginDialogNew(activity, null);
                loginDialog.setFromType(38).show();
            }
            return;
        }

        Task.call(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(context.getString(R.string.str_no_network));
                    return false;
                }
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.isCompleted() && task.getResult()) {
                    startSyncIfAllowed();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Queues the preview projects that markPreviewDownloading accepts and starts one
     * downloadAndFinish chain for each, all running together. With nothing accepted it calls
     * onFinish(true) and returns false; otherwise it returns true at once and reports the combined
     * result later.
     */
    public boolean downloadProjects(List<? extends ScannerDocumentPojo> projectList, PreviewCallback callback) {

        if (!CollectionUtils.isNotEmpty(projectList)) {
            if (callback != null) {
                callback.onFinish(true);
            }
            return false;
        }

        List<ScannerDocumentPojo> downloadSuccessfulList = new ArrayList<>();
        for (int i=0;i<projectList.size();i++) {
            ScannerDocumentPojo scannerDocumentPojo = projectList.get(i);
            if (markPreviewDownloading(scannerDocumentPojo)) {
                downloadSuccessfulList.add(scannerDocumentPojo);
            }
        }
        if (!CollectionUtils.isNotEmpty(downloadSuccessfulList)) {
            if (callback != null) {
                callback.onFinish(true);
            }
            return false;
        }
        // The total counts only accepted projects; with more than one, downloadAndFinish posts no
        // SyncStarted or FlagHolder of its own, so this method posts them.
        final int totalSize = CollectionUtils.size(downloadSuccessfulList);
        if (callback != null) {
            callback.onStart(totalSize);
        }
        EventBus.getDefault().post(new SyncStarted());
        List<Task<Boolean>> taskList = new ArrayList<>();
        for (int i=0;i<downloadSuccessfulList.size();i++) {
            taskList.add(downloadAndFinish(downloadSuccessfulList.get(i),callback,totalSize));
        }
        Task.whenAllResult(taskList).continueWith(new Continuation<List<Boolean>, Object>() {
            @Override
            public Object then(Task<List<Boolean>> task) {
                // The outcome is the AND of every project's result, e.g. [true, false, true] gives
                // false.
                boolean result = true;
                if (!task.isCancelled() && !task.isFaulted()) {
                    List<Boolean> subTaskList = task.getResult();
                    for (int j=0;j<subTaskList.size();j++) {
                        if (result && subTaskList.get(j)){
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                }
                if (callback != null) {
                    callback.onFinish(result);
                }
                EventBus.getDefault().post(new FlagHolder(result));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        return true;
    }

    /**
     * Downloads one preview project without progress callbacks; totalSize 1 makes
     * downloadAndFinish post SyncStarted and the final FlagHolder itself, and a project that is
     * not a preview or is already queued is ignored.
     */
    public void previewProject(ProjectDocDetail projectDocDetail) {

        if (!markPreviewDownloading(projectDocDetail)) {
            return;
        }
        downloadAndFinish(projectDocDetail,null,1);
    }

}
