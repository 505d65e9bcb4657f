/*
 * Drives a scanner project list screen: it loads 50-item pages of documents and folders for the
 * current parentId through ProjectRepository and passes results to view callbacks. It also runs
 * rename, delete, folder creation, move, merge, export and share requests. Repository and database
 * work runs on the Bolts background executor, and view updates run in UI-thread continuations.
 * Before a share or merge dialog opens, cloud copies are fetched through one
 * CloudProjectDownloadPresenter, and a DownloadCallback opens the dialog only after a successful
 * download. onActivityResumed and onPause toggle the active flag and drive the help overlay and
 * the file-list native ad; the ad flags are static, so every instance shares them.
 */
package app.projects.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.NetworkUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.projects.moveproject.MoveToFolderActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import user.UserManager;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.biz.BizLocator;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.docs.callback.DocDetailListener;
import app.docs.callback.NamePojoCallback;
import app.docs.callback.PojoSaveCallback;
import app.docs.callback.ProgressReporter;
import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.ShareUtils;
import app.guide.HelpMessage;
import app.guide.HelpMessageBuilder;
import app.guide.HelpMessageManager;
import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;
import app.nativead.FileListNativeAdManager;
import app.pagination.PageModel;
import app.settings2.AppSettings;
import logging.Logger;
import aldeno.AldeNo;
import mvp.BasePresenter;
import share.OcrOptionFactory;
import share.SharePresenter;
import sync.ListCallback;
import sync.LoadCallback;
import sync.QueryCallback;
import sync.RenameCallback;
import sysconfig.SystemConfigManager;
import bolts.Task;
import bolts.Continuation;
import ui.ProjectEditCache;
import ui.dialog.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Generic over the view interface so subclasses can bind a wider view. Callbacks that touch the
 * view check isViewAttached() or view != null first, because repository and task callbacks can
 * arrive after the screen has gone.
 */
public class BaseProjectsPresenter<T extends IProjectsView> extends BasePresenter<T> implements BaseView<T> {

    private static final String TAG = "BaseProJectsPresenter";

    /**
     * Folder whose contents this presenter lists. List loading, single and batch delete, merge and
     * getPageModel all read it, so setParentId must run before those calls to target the right
     * folder.
     */
    private String parentId;

    private ActionSheetDialog mergeDialog;
    /**
     * True between onActivityResumed and onPause; updateAdData skips preparing an ad while it is
     * true.
     */
    private boolean active = false;

    /**
     * Created in the constructor through initDownloader. The share, merge and preview flows use
     * it, and each of them does nothing when it is null.
     */
    protected CloudProjectDownloadPresenter downloader;
    private SharePresenter shareDialog;

    /**
     * 文档列表中的广告开关
     **/
    protected boolean fileListAdEnabled = false;
    /**
     * Static, so it is shared by every presenter instance in the process. Once loadNativeAd sets
     * it, later loadNativeAd calls return early; the delayed path does not read it.
     */
    private static boolean nativeAdLoaded;
    /**
     * Set while a 30-second delayed refresh is pending. Both loaders return early when it is set,
     * so only one delayed refresh is queued at a time.
     */
    private static boolean nativeAdRequesting;

    /**
     * Assigned only in showHelpGuide. The pause, hide and resume paths check it for null.
     */
    private HelpMessageManager helpOverlay = null;
    /**
     * -1 means no native ad position is recorded; addNativeAdToList resets it to -1, and
     * updateAdWhenVipChanged reads it.
     */
    private int nativeAdIndex = -1;

    public BaseProjectsPresenter(T view) {
        super(view);
        // The downloader is built here from view.getActivity(), so the view must already return
        // its activity when the presenter is constructed.
        initDownloader();
    }
    /**
     * Offers the share sheet for the document that was being edited, read from ProjectEditCache.
     * The cache is cleared before the input check, so each cached detail is offered once: a second
     * resume finds null and only logs. A detail with no pages is dropped the same way.
     */
    private void showShareCompleteDialog(final Activity activity) {
        final ProjectDocDetail detail = getCurrentDocDetail();

        clearCurrentDocDetail();

        if (null == detail || !CollectionUtils.isNotEmpty(detail.getPageList())) {
            Logger.error("BaseProJectsPresenter showSaveCompleteShareDialog:input error!");
            return;
        }

        final List<ProjectDocDetail> details = new ArrayList<ProjectDocDetail>();
        details.add(detail);
        // "pre" is the page name handed to OcrOptionFactory for this entry point; the list flows
        // pass "list" instead.
        showShareDialog(activity, "pre", details, null, false);
    }

    /**
     * Schedules one ad refresh on the UI thread. The VIP check is made when the refresh is
     * scheduled, not when the delay ends. nativeAdRequesting is cleared after the refresh, which
     * lets the next pause schedule another.
     */
    private static void delayLoadNativeAd(final Context context) {
        Logger.debug(TAG, "delayLoadNativeAd:entry!!!");
        if (nativeAdRequesting) {
            Logger.debug(TAG, "delayLoadNativeAd:requesting!!!");
            return;
        }
        if (VipManager.isUserVip()) {
            Logger.debug(TAG, "delayLoadNativeAd:user is vip not add filelist native ad>error!");
            return;
        }

        nativeAdRequesting = true;

        // 30 * 1000 milliseconds gives the 30-second delay. continueWith runs the body whether or
        // not the delay task completed normally.
        Task.delay(30 * 1000).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {

                Logger.debug(TAG, "delayLoadNativeAd:start loadAd after 30s!!!");
                refreshNativeAd(context);
                nativeAdRequesting = false;

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Loads the file-list ad at most once per process. The first call that passes the
     * pending-request and VIP checks sets nativeAdLoaded before loading, so later calls from any
     * instance stop at the first check.
     */
    public static void loadNativeAd(final Context context) {

        if (nativeAdLoaded) {
            // here had loaded all the time
            return;
        }

        if (nativeAdRequesting) {
            Logger.debug(TAG, "delayLoadNativeAd:requesting!!!");
            return;
        }

        if (VipManager.isUserVip()) {
            Logger.debug(TAG, "loadNativeAd:user is vip not add filelist native ad!!");
            return;
        }

        nativeAdLoaded = true;

        refreshNativeAd(context);
    }

    private static void refreshNativeAd(final Context context) {

        FileListNativeAdManager.getInstance().loadFileListNativeAd(context);
    }

    /**
     * Builds a one-item action sheet whose title tells the user what the delete will reach;
     * tapping the red confirm item runs deleteScannerDoc. The isCloudFile value comes from
     * promptDeleteDoc.
     */
    private void showDeleteDialog(final Context context, final String tempIdentifier, final String itemName, final boolean isCloudFile) {

        // Tip priority: a local file always gets the local tip; a cloud file gets the no-network
        // tip when NetworkUtils.isConnected() returns false, and otherwise the cloud tip.
        String deleteTips = context.getString(R.string.delete_cloud_file_tips);
        if (!NetworkUtils.isConnected()) {
            deleteTips = context.getString(R.string.str_cloud_delete_nonetwork);
        }
        // 本地文件 和 无网络状态只能删除本地的文件
        if (!isCloudFile) {
            deleteTips = context.getString(R.string.delete_local_file_tips);
        }

        new ActionSheetDialog(context).builder().
                setCancelable(true).setCancelOnOutsideTouch(true).
                setTitle(deleteTips).
                addItem(context.getString(R.string.done), ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        deleteScannerDoc(context,tempIdentifier, itemName);
                    }
                }).
                show();
    }

    /**
     * Removes one project under the current parentId; 10008 is passed to removeProject as given.
     * On success the view gets the refreshed page model and the item name, and a delete event is
     * tracked with sessionNum 1. On failure only a debug log is written and the view is not told.
     */
    public void deleteScannerDoc(Context context, String tempIdentifier, final String itemName) {
        ProjectRepository.getInstance().removeProject(10008, context, tempIdentifier, itemName, parentId, new PojoSaveCallback() {

            @Override
            public void onPojoSaved(PageModel<BaseScannerPojo, String> model) {
                if (isViewAttached()) {
                    view.onDocDeleted(model, itemName);
                }

                Map<String, Object> para = new HashMap<String, Object>();
                para.put("source", "projectList");
                para.put("sessionNum", 1);
                Analytics.trackEvent("scannerHD_psc_project_project_delete", para);
            }

            @Override
            public void onPojoFailed(String error) {
                Logger.debug(TAG, "deleteScannerDoc onDeleteFailed " + error);
            }
        });
    }

    @Override
    public void hideHelpGuide() {
        // Uses displayAll, as onPause does. The overlay is left alone if showHelpGuide never ran.
        if (null != helpOverlay) {
            helpOverlay.displayAll();
        }
    }

    @Override
    public void playHelpGuide() {
        // showHelpGuide must have run first, because helpOverlay is only assigned there and is not
        // null-checked here.
        helpOverlay.disableOnShown();
    }

    /**
     * Rebuilds the visible list from the cached page model for parentId and passes it through
     * addNativeAdToList before showing it; updateAdWhenVipChanged calls this. The page model is
     * used without a null check, so a model must already be cached for parentId.
     */
    private void refreshListWithAd() {

        PageModel<BaseScannerPojo, String> pageModel = ProjectRepository.getInstance().getPageModel(parentId);
        List<BaseScannerPojo> list = addNativeAdToList(pageModel.getItems());
        if (isViewAttached()) {
            view.showFileList(list, true);
        }
    }

    /**
     * A blank title such as "  " trims to empty and reports a rename error with an empty message,
     * without touching the repository. title must be non-null because trim() is called on it. No
     * callback goes to the repository here, so after a valid rename the only direct follow-up is
     * the analytics event.
     */
    @Override
    public void renameDocument(
            final int position,
            final ScannerDocumentPojo item,
            final String title) {

        if (TextUtils.isEmpty(title.trim())) {

            if (isViewAttached()) {
                view.showRenameError("");
            }
            return;
        }

        ProjectRepository.getInstance().renameDocument(view.getContext(), item, title);

        Map<String, Object> para = new HashMap<String, Object>();
        // ReportLabels.pageName(1) supplies the source label for the rename event.
        para.put("source",ReportLabels.pageName(1));
        Analytics.trackEvent("scannerHD_psc_global_global_rename", para);
    }

    /**
     * Applies the same blank-title rule as renameDocument. Here the repository answers through a
     * ListCallback: the view gets the folder identifier, the new title and the refreshed page
     * model, or the repository's error text.
     */
    @Override
    public void renameFolder(final ScannerDirPojo dir, final String title) {
        if (TextUtils.isEmpty(title.trim())) {
            if (isViewAttached()) {
                view.showRenameError("");
            }
            return;
        }

        ProjectRepository.getInstance().renameDir(view.getContext(), dir, title, new ListCallback() {
            @Override
            public void fetchList(PageModel<BaseScannerPojo, String> pageModel) {
                if (isViewAttached()) {
                    view.onFolderRenamed(dir.getIdentifier(), title, pageModel);
                }
            }

            @Override
            public void onError(String message) {
                if (isViewAttached()) {
                    view.showRenameError(message);
                }
            }
        });
    }

    /**
     * type plays no part in the load itself; it only travels back to view.onDetailLoaded so the
     * caller can tell which request finished. A null detail produces no view callback at all.
     */
    @Override
    public void loadDocDetail(Context context, String identifier, int type, boolean isCloudFile) {

        ProjectRepository.getInstance().loadProjectDetail(context, identifier, isCloudFile, new DocDetailListener() {
            @Override
            public void onDocName(String msg) {
                Logger.debug("initData getScannerDocDetailFailed " + msg);
                if (isViewAttached()) {
                    view.onDetailError();
                }
            }
            @Override
            public void onDocDetail(ProjectDocDetail projectDocDetail) {
                if (null != projectDocDetail) {
                    if (isViewAttached()) {
                        view.onDetailLoaded(projectDocDetail, type);
                    }
                }
            }
        });
    }

    /**
     * Runs off the UI thread. It first collects the folder's synced document IDs and passes any to
     * uploadDocsToCloud, then calls deleteProjectDir with newParentId. The view receives the
     * resulting page model and directory id, or the error text. A null pojo returns at once.
     */
    @Override
    public void loadFolderContent(final ScannerDirPojo pojo, final String newParentId) {
        if (null == pojo) {
            return;
        }

        Task.call(new Callable<Void>() {
            @Override
            public Void call() {

                final List<String> identifierList = ProjectDocHandler.listSyncedDocIds(pojo);
                if (CollectionUtils.isNotEmpty(identifierList)) {
                    uploadDocsToCloud(identifierList);
                }
                ProjectRepository.getInstance().deleteProjectDir(view.getContext(), newParentId, pojo, new LoadCallback() {

                    @Override
                    public void load(String dirId, PageModel<BaseScannerPojo, String> pageModel) {
                        if (isViewAttached()) {
                            view.onFolderLoaded(pageModel, dirId);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (isViewAttached()) {
                            view.onFolderLoadError(message);
                        }
                    }
                });

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    /**
     * A null or empty parent id becomes "0", the same id moveDocuments uses as the picker's
     * starting folder. For example, createNewFolder("") creates a folder titled with the localized
     * new-folder string under "0". The other createDir arguments are fixed.
     */
    @Override
    public void createNewFolder(String parentDirId) {
        String finalFolderId = TextUtils.isEmpty(parentDirId) ? "0" : parentDirId;
        ProjectRepository.getInstance().createDir(view.getContext(), finalFolderId, view.getContext().getResources().getString(R.string.main_new_folder), null, 0, false, new QueryCallback() {
            @Override
            public void query(PageModel<BaseScannerPojo, String> pageModel) {
                if (isViewAttached()) {
                    view.onFolderCreated(pageModel);
                }
            }

            @Override
            public void onError(String message) {
                if (isViewAttached()) {
                    view.onCreateFolderError(message);
                }
            }
        });
    }

    /**
     * Works in two stages. The background task gathers every item's temp identifier and passes
     * them to uploadDocsToCloud; the UI-thread continuation then removes the items from the
     * repository under parentId. Because continueWith is used, the second stage runs even if the
     * first failed. A null or empty list returns before either stage.
     */
    @Override
    public void batchDeleteScannerDoc(final Context context, final List<BaseScannerPojo> pojoList) {
        if(!CollectionUtils.isNotEmpty(pojoList)) {

            Logger.debug("BaseProJectsPresenterbatchDeleteScannerDoc identifierList is null");
            return;
        }

        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                List<String> identifierList = new ArrayList<String>();

                for (BaseScannerPojo projectsPojo:pojoList) {

                    identifierList.add(projectsPojo.getmTempIdentifier());
                }

                uploadDocsToCloud(identifierList);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                ProjectRepository.getInstance().removeScannerItems(context, "multiple", pojoList, parentId, new PojoSaveCallback() {

                    @Override
                    public void onPojoSaved(PageModel<BaseScannerPojo, String> model) {
                        if (isViewAttached()) {
                            view.onBatchDeleted(model);
                        }

                        Map<String, Object> para = new HashMap<String, Object>();
                        para.put("source", "multiSelect");
                        // sessionNum records the selection size, e.g. 3 for a three-item
                        // selection, where deleteScannerDoc reports 1.
                        para.put("sessionNum",pojoList.size());
                        Analytics.trackEvent("scannerHD_psc_project_project_delete", para);
                    }
                    @Override
                    public void onPojoFailed(String error) {
                        Logger.debug("BaseProJectsPresenterbatchDeleteScannerDoc onDeleteFailed "+error);
                    }
                });

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Passes a non-null detail to the downloader's previewProject; a null detail or a missing
     * downloader is ignored.
     */
    @Override
    public void updateDocDetail(final ProjectDocDetail docDetail) {

        if (null != docDetail) {

            if (downloader != null) {
                downloader.previewProject(docDetail);
            }
        }
    }

    /**
     * active is cleared first because updateAdData does nothing while the page is active. The help
     * overlay is then revealed, and if the view is still attached the delayed ad refresh is
     * scheduled with its context.
     */
    @Override
    public void onPause() {

        active = false;

        if (helpOverlay != null) {
            helpOverlay.displayAll();
        }

        updateAdData();

        if (isViewAttached()) {
            delayLoadNativeAd(view.getContext());
        }
    }

    /**
     * showStorageSize is called from the background thread that computed the size, not from the UI
     * thread.
     */
    @Override
    public void loadDocumentCount() {

        Task.call(new Callable<Boolean>() {

            @Override
            public Boolean call() {

                long documentCount = ProjectRepository.getInstance().getStorageSize();

                if (isViewAttached()) {
                    view.showStorageSize(documentCount);
                }
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Loads the details for the identifiers off the UI thread, then on the UI thread asks the
     * downloader to fetch any cloud copies. The share dialog opens only from
     * DownloadCallback.onFinish(true). A null or empty detail list ends the chain quietly, and so
     * does a missing downloader.
     */
    @Override
    public void shareDocuments(final List<String> identifiers) {
        Task.call(new Callable<List<ProjectDocDetail>>() {
            @Override
            public List<ProjectDocDetail> call() {
                return ProjectRepository.getInstance().loadProjectDetails(view.getContext(), identifiers);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ProjectDocDetail>, Object>() {
            @Override
            public Object then(Task<List<ProjectDocDetail>> task) {
                final List<ProjectDocDetail> details = task.getResult();
                if (!CollectionUtils.isNotEmpty(details)) {
                    return null;
                }
                if (downloader != null) {
                    downloader.downloadProjects(details, new DownloadCallback(new Runnable() {
                        @Override
                        public void run() {
                            showShareDialog(view.getActivity(), "list", details, null, false);
                        }
                    }));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Works in three stages: a background count of documents in the folder and its subfolders, a
     * UI-thread check, then a background load of the folder's project details followed by download
     * and share. A count of 0 skips the lookup, so the result is null and the empty-folder toast
     * appears. For example, a folder holding only empty subfolders counts 0 and shows the toast.
     */
    @Override
    public void shareFolder(String parentDirId) {
        final String dirId = parentDirId;

        Task.call(new Callable<ScannerDirPojo>() {
            @Override
            public ScannerDirPojo call() {

                final long count = ProjectDirHelper.getDocCountRecursive(dirId);
                if (count > 0) {
                    return BizLocator.getFileBiz().findByPath(dirId);
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ScannerDirPojo, Object>() {
            @Override
            public Object then(Task<ScannerDirPojo> task) {

                // If the screen detached during the count, nothing further runs, not even the
                // toast.
                if (!isViewAttached() ) {
                    return null;
                }
                final ScannerDirPojo dir = task.getResult();
                if (dir != null) {
                    Task.call(new Callable<List<ProjectDocDetail>>() {
                        @Override
                        public List<ProjectDocDetail> call() throws Exception {

                            return ProjectRepository.getInstance().loadDirProjectDetails(view.getContext(), dir);
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ProjectDocDetail>, Object>() {
                        @Override
                        public Object then(Task<List<ProjectDocDetail>> task) {
                            // A faulted or cancelled load ends silently. The loaded details only
                            // drive the download; the share dialog is then opened for the folder
                            // itself, with isDir true.
                            if (!task.isCancelled() && !task.isFaulted()) {
                                List<ProjectDocDetail> details = task.getResult();
                                if (downloader != null) {
                                    downloader.downloadProjects(details, new DownloadCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            showShareDialog(view.getActivity(), "list", null, dir, true);
                                        }
                                    }));
                                } else {
                                    Logger.error(TAG, ": no download presenter ");
                                }
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    Toaster.showResource(R.string.share_dir_is_empty);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The SharePresenter is created once, with the first activity and the view's share container,
     * and later calls reuse it even when a different activity is passed. isDir picks the folder
     * option built from dirPojo; otherwise the document-list option is built from details.
     */
    public void showShareDialog(Activity activity, String pageName, List<ProjectDocDetail> details, ScannerDirPojo dirPojo, boolean isDir) {
        if (shareDialog == null) {
            shareDialog = new SharePresenter(activity, view.getShareContainer(), 1);
        }
        OcrOptionFactory.OcrOption option = isDir ? OcrOptionFactory.createDirOption(pageName, dirPojo)
                : OcrOptionFactory.createDocListOption(pageName, details);
        shareDialog.share2(option);
    }

    @Override
    public void dismissShareDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Asks for a 50-item page of the current folder and forwards isFirstPage to the view
     * unchanged. A null page model is reported as an empty folder, not as an error. index and
     * 10011 are passed to the repository as given.
     */
    @Override
    public void loadProjects(Context context, boolean isFirstPage, int index) {

        ProjectRepository.getInstance().loadScannerDocList(context, parentId, 50, true, index, new NamePojoCallback() {

            @Override
            public void onPojoResult(PageModel<BaseScannerPojo, String> model) {
                if (null == model) {
                    if (view != null) {
                        view.onDocListEmpty();
                    }
                    return;
                }
                if (view != null) {
                    view.onDocListLoaded(model, isFirstPage);
                }
            }

            @Override
            public void onNameError(String error) {
                Logger.debug("loadScannerDocListFailed " + error);
                if (view != null) {
                    view.onDocListError();
                }
            }
        }, 10011);
    }

    /**
     * Does nothing for a signed-out user or an empty list; otherwise hands the identifiers to
     * CloudProjectDownloadPresenter.deleteCloudFiles with the view's context.
     * batchDeleteScannerDoc and loadFolderContent both call this.
     */
    @Override
    public void uploadDocsToCloud(List<String> tempIdentifiers) {
        if (!UserManager.getInstance().isLoggedIn() || !CollectionUtils.isNotEmpty(tempIdentifiers)) {
            return;
        }

        CloudProjectDownloadPresenter.deleteCloudFiles(view.getContext(), tempIdentifiers);
    }

    /**
     * Sends the same request as loadProjects but with the fourth argument false, and tells the
     * view the page is not the first. projectId goes where loadProjects passes index.
     */
    @Override
    public void loadMoreDocList(Context context, int projectId) {

        ProjectRepository.getInstance().loadScannerDocList(context, parentId, 50, false, projectId, new NamePojoCallback() {

            @Override
            public void onNameError(String msg) {
                Logger.debug("loadScannerDocListFailed " + msg);
                if (isViewAttached()) {
                    view.onDocListError();
                }
            }

            @Override
            public void onPojoResult(PageModel<BaseScannerPojo, String> pageModel) {
                if (null == pageModel) {

                    if (view != null) {
                        view.onDocListEmpty();
                    }
                    return;
                }
                if (isViewAttached()) {
                    view.onDocListLoaded(pageModel, false);
                }
            }
        }, 10011);

    }

    /**
     * Picks the cloud or local delete tip before showing the dialog. The lookup runs off the UI
     * thread and counts as cloud only when a user code exists and a user record for this filename
     * is found. A faulted lookup gives a null result, which is treated as local.
     */
    @Override
    public void promptDeleteDoc(final Context context, final String tempIdentifier, final String filename) {

        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {

                final String userId = UserManager.getInstance().getUserCode();
                if (TextUtils.isEmpty(userId)) return false;

                return BizLocator.getUserBiz().findByPath(userId, filename) != null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                boolean isCloudFile = task.getResult() != null && task.getResult();

                showDeleteDialog(context, tempIdentifier, filename, isCloudFile);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Registers two messages with the HelpMessageManager singleton. The list help is shown only
     * while the view is attached and its list is empty; the other is the multi-select hint. The
     * numeric builder arguments are passed as given, and each call builds fresh messages.
     */
    @Override
    public void showHelpGuide(View anchorView) {
        if (helpOverlay == null) {
            helpOverlay = HelpMessageManager.getInstance();
        }
        HelpMessage listHelpMsg = new HelpMessageBuilder(1, anchorView, view.getHelpContainer(), 1, 1)
                .setLayoutRes(R.layout.file_list_help)
                .setCondition(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return isViewAttached() && view.isListEmpty();
                    }
                }).getHelper();
        HelpMessage multiSelectMsg = new HelpMessageBuilder(0, view.getMultiSelectView(), view.getMultiSelectContainer(), 1, 2)
                .setHelpText(BaseApplication.getInstance().getString(R.string.help_mmessage_multi_select)).getHelper();
        helpOverlay.register(listHelpMsg);
        helpOverlay.register(multiSelectMsg);
    }

    @Override
    public void resumeHelpGuide() {
        if (helpOverlay != null) {
            helpOverlay.enable();
        }
    }

    /**
     * Passes download progress to the view and runs onSuccess only after a successful finish.
     * progressStep counts progress events: for example, it starts at 1, onProgress(40) shows (1,
     * 40) and moves to 2, and onProgress(80) then shows (2, 80).
     */
    private class DownloadCallback implements CloudProjectDownloadPresenter.PreviewCallback {
        int progressStep = 1;
        private Runnable onSuccess;

        public DownloadCallback(Runnable onSuccess) {
            this.onSuccess = onSuccess;
        }

        /**
         * A progress value of exactly 1 is the start signal and shows the loading text. Any other
         * value reports the current step without advancing it.
         */
        @Override
        public void onStart(int progress) {
            if (progress == 1) {
                view.showLoading(view.getActivity().getString(R.string.str_cloud_sync_ing_tip));
            } else {
                view.onDownloadProgress(progressStep, progress);
            }
        }

        @Override
        public void onProgress(int progress) {
            Logger.debug(TAG, " download Progress:: " + progress);

            // Skips the value 1 so the start signal is not counted as a step.
            if (progress != 1) {
                view.onDownloadProgress(progressStep++, progress);
            }

        }

        /**
         * hideLoading runs on both outcomes. A failed download shows the error text and never runs
         * onSuccess, so the share or merge dialog is not opened.
         */
        @Override
        public void onFinish(boolean result) {
            view.hideLoading();

            if (result) {
                if (onSuccess != null) onSuccess.run();
            } else {
                view.showDownloadError(view.getContext().getResources().getString(R.string.cloud_file_download_failed));
            }
        }
    }

    /**
     * True only for a single selected item of project type whose identifier is one of the two help
     * document ids. Null, empty and multi-item selections return false.
     */
    @Override
    public boolean isHelpDocSelected(List<BaseScannerPojo> pojoList) {

        if (null == pojoList) {
            return false;
        }

        if (pojoList.size() != 1) {
            return false;
        }

        BaseScannerPojo pojo = pojoList.get(0);
        // type 2 is a document
        if (pojo.getmPojoType() == BaseScannerPojo.POJO_TYPE_PROJECT) {

            // The cast relies on items typed POJO_TYPE_PROJECT being ScannerDocumentPojo
            // instances.
            ScannerDocumentPojo docPojo = (ScannerDocumentPojo) pojo;
            if ("help-cn-30".equals(docPojo.getIdentifier()) || "help-cn".equals(docPojo.getIdentifier())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when a page model is cached for parentId and it reports more data; with no cached
     * model the answer is false.
     */
    @Override
    public boolean hasParentFolder() {

        PageModel<BaseScannerPojo, String> model = ProjectRepository.getInstance().getPageModel(parentId);
        return model != null && model.isHasMoreData();
    }

    /**
     * Moves the checked documents into exportToFolderId under exportFileName. Success gives the
     * view the message and the parent id the repository reports; errors go through
     * showExportProgress, the same channel used for invalid input.
     */
    @Override
    public void startDocumentExport(String exportToFolderId, String exportFileName, List<ScannerDocumentPojo> checkDocs) {
        // Invalid input only reports an empty export message, and no move request is made.
        if (TextUtils.isEmpty(exportToFolderId)
                || TextUtils.isEmpty(exportFileName)
                || !CollectionUtils.isNotEmpty(checkDocs)
                ) {
            if (isViewAttached()) {
                view.showExportProgress("");
            }
            return;
        }

        ProjectRepository.getInstance().moveFilesToDir(view.getContext(), exportToFolderId, checkDocs, exportFileName, new RenameCallback() {
            @Override
            public void onSuccess(String msg, String parentId) {
                if (isViewAttached()) {
                    view.onExportSuccess(msg, parentId);
                }
            }

            @Override
            public void onError(String msg) {

                if (isViewAttached()) {
                    view.showExportProgress(msg);
                }
            }
        });

    }

    @Override
    public String getParentId() {
        return parentId;
    }

    /**
     * Changing this points later loads, deletes, merges and page-model lookups at another folder.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Fills the link_share_content format with the app name, then the link, in that order, and
     * opens a text share titled with the link_share string.
     */
    @Override
    public void shareLink(Context context, String linkUrl) {

        String content = String.format(context.getString(R.string.link_share_content), context.getString(R.string.app_name), linkUrl);
        ShareUtils.shareText(context, context.getString(R.string.link_share), content);
    }

    @Override
    public void gotoMoveToFolderPage(Context context, String parentId, String parentDirName) {

        Logger.debug(TAG, "gotoMoveToFolderPage parentId="+parentId+",parentName="+parentDirName);

        // 1 is passed to MoveToFolderActivity.start as given.
        MoveToFolderActivity.start(context, parentId, parentDirName, 1);
    }

    /**
     * The sheet is built once, with the first context and the title. Each call clears its items
     * and adds two new ones, so the listeners capture this call's checkDocs. The first item merges
     * and keeps the originals (true); the second merges all without keeping them (false).
     */
    public void showMergeDialog(Context context, final List<ScannerDocumentPojo> checkDocs) {
        if (mergeDialog == null) {
            mergeDialog = new ActionSheetDialog(context).builder().
                    setCancelable(true).setCancelOnOutsideTouch(true).
                    setTitle(context.getString(R.string.merge_selected_files));
        }
        mergeDialog.clearItems();
        mergeDialog.
                addItem(context.getString(R.string.merge_and_save_original_file), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                mergeMultiProject(checkDocs, true);
                            }
                        }).
                addItem(context.getString(R.string.merge_all), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                mergeMultiProject(checkDocs, false);
                            }
                        }).
        show();
    }

    /**
     * The detail lives in ProjectEditCache, outside this presenter; showShareCompleteDialog reads
     * it and then clears it.
     */
    public ProjectDocDetail getCurrentDocDetail() {
        return ProjectEditCache.getProjectDetail();
    }

    @Override
    public void clearCurrentDocDetail() {

        ProjectEditCache.setProjectDetail(null);
    }

    /**
     * Does nothing unless ads are enabled for this list. Otherwise an ad is prepared only when the
     * page is inactive and the user is not VIP, and the case that applied is logged.
     */
    @Override
    public void updateAdData() {
        String errorMsg = null;
        if (!fileListAdEnabled) {
            return;
        }

        if (active) {
            errorMsg = "updateAdData:page is active!";
        } else if (VipManager.isUserVip()) {
            errorMsg = "updateAdData:user is vip not add filelist native ad>error!";
        } else {
            FileListNativeAdManager.getInstance().prepareAd(view.getContext());
            errorMsg = "updateAdData:fileListNativeAdViewPackage is null>error!";
        }

        Logger.debug(TAG, errorMsg);
    }

    /**
     * Hands the request to downloader.requestSync; without a downloader nothing happens.
     */
    @Override
    public void stopDownload() {
        if (downloader != null) {
            downloader.requestSync();
        }
    }

    /**
     * With no recorded ad index nothing is refreshed. With an index and a VIP user the list is
     * rebuilt through refreshListWithAd; in every other case only a log line is written.
     */
    @Override
    public void updateAdWhenVipChanged() {
        String errorMsg = null;

        Logger.debug(TAG, "updateAdWhenUpdateVipState:entry!");
        if (nativeAdIndex < 0) {
            errorMsg = "updateAdWhenUpdateVipState:has no native ad and no need to refresh!";
        } else if (VipManager.isUserVip()) {
            refreshListWithAd();
            return;
        } else {
            errorMsg = "updateAdWhenUpdateVipState:not vip no need to show!";
        }

        Logger.debug(TAG, errorMsg);
    }

    /**
     * Returns false without a downloader; otherwise asks the static
     * CloudProjectDownloadPresenter.isSyncing() rather than the instance.
     */
    @Override
    public boolean isDownloadRunning() {
        if (downloader == null) {
            return false;
        }
        return CloudProjectDownloadPresenter.isSyncing();
    }

    /**
     * While the first-order-by-name setting is set, every folder and synced document gets its
     * title spelling recomputed with ProjectDirHelper.toPinyin and saved. The UI continuation then
     * hides the loading view; unless the pass faulted or was cancelled, it clears the setting and
     * loads the page. Later calls therefore skip the pass but still reload, and a failed pass
     * leaves the setting set so the next call retries it.
     */
    @Override
    public void loadProjectsByName(Context context, boolean isFirstPage, int index) {
        view.showLoading("");
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                if (!AppSettings.isFirstFileOrderByName()) {
                    return null;
                }
                List<ScannerDirPojo> dirs = BizLocator.getFileBiz().findAll();
                if (CollectionUtils.isNotEmpty(dirs)) {
                    for (ScannerDirPojo dir : dirs) {
                        dir.setTitleSpell(ProjectDirHelper.toPinyin(dir.getTitle()));
                        BizLocator.getFileBiz().update(dir);
                    }
                }
                List<ScannerDocumentPojo> synDocs = BizLocator.getSyncBiz().findAll();
                if (CollectionUtils.isNotEmpty(synDocs)) {
                    for (ScannerDocumentPojo doc : synDocs) {
                        doc.setTitleSpell(ProjectDirHelper.toPinyin(doc.getTitle()));
                        BizLocator.getSyncBiz().update(doc);
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (isViewAttached()) {
                    view.hideLoading();
                }
                if (!task.isFaulted() && !task.isCancelled()) {
                    AppSettings.setFirstFileOrderByName(false);
                    loadProjects(context, isFirstPage, index);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows a saving message, then merges the list under parentId. Progress arrives as a fraction:
     * 0.456 becomes 45 and shows "(45%)", 1.2 is capped at 100, 0 shows no percentage, and
     * negative values are ignored. The int cast drops the fraction rather than rounding.
     */
    public void mergeMultiProject(final List<ScannerDocumentPojo> list, boolean ifKeepOriginalFile) {
        Logger.debug("mergeMultiProject() ifKeepOriginalFile=" + ifKeepOriginalFile);

        String loadingMessage = BaseApplication.getInstance().getString(R.string.saving) + "\n";
        if (isViewAttached()) {
            view.showLoading(loadingMessage);
        }

        ProjectRepository.getInstance().mergeDocuments(view.getContext(), parentId, list, ifKeepOriginalFile,
                new ProgressReporter() {
            @Override
            public void onProgress(float progress) {
                Logger.error("mergeProgress progress=" + progress);
                if (0 <= progress) {

                    int merProgress = (int) (progress * 100);

                    if (merProgress > 100) {
                        merProgress = 100;
                    }

                    String loadingMessage = BaseApplication.getInstance().getString(R.string.merging) + "\n";
                    if (merProgress > 0) {
                        loadingMessage += "(" + merProgress + "%)";
                    }

                    if (isViewAttached()) {
                        view.updateLoading(loadingMessage);
                    }
                }
            }

            @Override
            public void onSaved(PageModel<BaseScannerPojo, String> model, String parentId) {
                Logger.debug("mergeProjectSuccess");
                CloudProjectDownloadPresenter.downloadProject(parentId);
                if (isViewAttached()) {
                    view.hideLoading();
                    view.onMergeSuccess(model, parentId);
                }
            }

            @Override
            public void onError(String msg) {
                Logger.debug("mergeProjectFailed errorMsg=" + msg);
                if (isViewAttached()) {
                    view.hideLoading();
                    view.onMergeFailed(msg);
                }
            }

            // Called with the page total when the merge goes over the page limit; the loading view
            // closes and the view is told, with no merge result.
            @Override
            public void onCount(int total) {

                Logger.error("mergePagesOverLimit pageCount=" + total);

                if (isViewAttached()) {
                    view.hideLoading();
                    view.onMergePagesOverLimit();
                }
            }
        });
    }

    /**
     * Downloads any cloud copies of the checked documents first and opens the merge choice sheet
     * only after a successful download; with no downloader nothing is shown.
     */
    @Override
    public void showMergeMultiDialog(Context context, final List<ScannerDocumentPojo> checkDocs) {
        Logger.debug("showMergeMultiProjectDialog()");

        // 合成check是否需要下载
        if (downloader != null) {
            downloader.downloadProjects(checkDocs, new DownloadCallback(new Runnable() {
                @Override
                public void run() {
                    showMergeDialog(context, checkDocs);
                }
            }));
        }
    }

    /**
     * Returns the existing downloader on repeat calls, so creation happens once. It is protected,
     * so subclasses may override it.
     */
    protected CloudProjectDownloadPresenter initDownloader() {

        if (downloader == null) {
            downloader = new CloudProjectDownloadPresenter(view.getActivity());
        }
        return downloader;
    }

    /**
     * Needs both a downloader and an attached view; the sync itself is started through the static
     * refreshAndSync with the view's context.
     */
    @Override
    public void showDownloadDialog() {
        if (downloader == null || !isViewAttached()) {
            return;
        }
        CloudProjectDownloadPresenter.refreshAndSync(view.getContext());
    }

    /**
     * Marks the page active, offers the share sheet for any document left in the edit cache, then
     * tries the one-time native ad load.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        active = true;
        showShareCompleteDialog(activity);
        loadNativeAd(activity);
    }

    @Override
    public void moveDocuments(Context context, String moveProjectsParentFolderId, List<ScannerDocumentPojo> pojoList) {
        Logger.debug(TAG, "gotoMoveToFolderPage moveProjectsParentFolderId = "+moveProjectsParentFolderId);
        // An empty target id or an empty document list is logged and ends the call before anything
        // is stored or the picker opens.
        if (TextUtils.isEmpty(moveProjectsParentFolderId)) {
            Logger.error(TAG, "gotoMoveToFolderPage moveProjectsParentFolderId is null>error!");
            return;
        }

        if (!CollectionUtils.isNotEmpty(pojoList)) {
            Logger.error(TAG, "gotoMoveToFolderPage pojoList is null>error!");
            return;
        }

        // The target folder and documents go into AldeNo before the picker starts at folder
        // "0" with an empty name, so the picker can read them back.
        AldeNo.getInstance().setMoveId(moveProjectsParentFolderId);
        AldeNo.getInstance().setDocuments(pojoList);
        gotoMoveToFolderPage(context, "0", "");
    }

    /**
     * Resets nativeAdIndex to -1 on each call. The given list is returned as is on every path; the
     * branches only decide whether prepareAd runs and which reason is logged. Disabled ads return
     * before any check; otherwise an empty list, a VIP user and the feature flag are checked in
     * that order.
     */
    @Override
    public List<BaseScannerPojo> addNativeAdToList(List<BaseScannerPojo> list) {

        String errorMsg = null;
        nativeAdIndex = -1;

        if (!fileListAdEnabled) {
            return list;
        }

        if (!CollectionUtils.isNotEmpty(list)) {
            errorMsg = "addFileListNativeAd:data is null>error!";
        } else if (VipManager.isUserVip()) {
            errorMsg = "addFileListNativeAd:user is vip not add filelist native ad>error!";
        } else if (!SystemConfigManager.isFeatureFiveEnabled()) {
            errorMsg = "addFileListNativeAd:fileList ad is not open!";
        } else {
            FileListNativeAdManager.getInstance().prepareAd(view.getContext());
            errorMsg = "addFileListNativeAd:fileListNativeAdViewPackage is null>error!";
        }

        Logger.debug(TAG, errorMsg);
        return list;
    }
}
