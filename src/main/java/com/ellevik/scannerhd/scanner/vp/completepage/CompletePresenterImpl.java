/*
 * Drives the page shown after a scan is finished. start loads the document detail asynchronously,
 * and its callback fills the view with the preview images, the OCR-result buttons, the page count,
 * the title and the embedded share and file-operation panel. docDetail and folderId stay null
 * until that callback runs, so most later actions rely on start having completed first. A banner
 * click is logged to analytics and then either opens a browser page with install state and user
 * code appended, or, for a signed-out user, is parked in pendingBanner until onEditCompleted
 * replays it. Help bubbles are registered in onPageShown and later shown or disabled through the
 * shared HelpMessageManager.
 */
package com.ellevik.scannerhd.scanner.vp.completepage;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.synccloud.SyncStatusCache;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form.ExcelFromActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.CollectionUtils;
import app.file.ImageLoader;
import app.file.ShareUtils;

import app.guide.HelpMessage;
import app.guide.HelpMessageBuilder;
import app.guide.HelpMessageManager;

import app.docs.callback.DocDetailListener;
import app.export.ProjectRepository;
import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;
import app.share7.ShareHelper;
import app.wrapper.CloseCapturePageEvent;
import app.wrapper.TaggedFlags;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import executor.ExecutorManager;
import logging.Logger;
import aldeno.AldeNo;
import sysconfig.SystemConfigManager;
import ui.ProjectEditCache;

import share.OcrOptionFactory;
import share.SharePresenter;

import user.UserManager;
import app.file.StringUtils;
import mvp.BasePresenter;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Task;
import bolts.Continuation;

public class CompletePresenterImpl extends BasePresenter<CompleteView> implements CompletePresenter {
    private static final String TAG = "CompletePresenter";
    /**
     * Id passed in by the caller; start uses it to load the detail and onDocumentEvent uses it to
     * clear the cached sync status.
     */
    private String docIdentifier;
    private int sourceType;
    /**
     * Both folder fields receive the same value in the detail callback and stay null until then.
     */
    private String folderIdStr = null;
    private String folderId = null;
    private  ProjectDocDetail docDetail;
    private String folderName = null;
    private SharePresenter fileOperationHelper;
    private HelpMessageManager helpMessageManager = null;
    /**
     * Mapped to a list position in bindFileList; setPageIndex can replace it before the next bind.
     */
    private int viewMode = -1;
    /**
     * Banner clicked while signed out, kept until onEditCompleted runs it once.
     */
    private SystemConfig.BannerData pendingBanner;

    public CompletePresenterImpl(Activity activity, int viewMode, int fromType, CompleteView view, String docId, int sourceType) {
        super(view);
        this.docIdentifier = docId;
        this.sourceType = sourceType;
        // The same constant 5 is also passed to clearPreEditProject, the capture and login
        // launches and the help message in this class.
        fileOperationHelper = new SharePresenter(activity, view.getScanPageView(), 5);
        this.viewMode = viewMode;
    }


    @Override
    public void start() {
        super.start();
        // The callback stores whatever detail arrives, even null, so a failed load leaves
        // docDetail null for every later call.
        ProjectRepository.getInstance().loadProjectDetail(view.getHostActivity(), docIdentifier, true, new DocDetailListener() {
            @Override
            public void onDocName(String error) {
                // Reached when loading fails; it only logs, and the view keeps its initial state.
                Logger.debug(TAG, "get scanner doc detail failed error:." + error);
            }

            @Override
            public void onDocDetail(ProjectDocDetail detail) {
                docDetail = detail;
                if (docDetail == null) {
                    Logger.error(TAG, " get scanner doc detail null error.");
                    return;
                }
                // folderIdStr feeds getDocumentId, folderId feeds prepareMove and getSourceTag;
                // both are set together here.
                folderIdStr = docDetail.getFolderIdStr();
                folderId = folderIdStr;
                loadPreviewImage();
                // The OCR checks are wrapped so that an exception leaves the buttons unchanged
                // while page count, list and title are still set below.
                try {
                    view.updateOcrButtons(ProjectDocHandler.hasOcrResult(view.getHostActivity(), docDetail),
                            ProjectDocHandler.hasTranslationImage(docDetail),
                            ProjectDocHandler.hasExcelFile(docDetail),
                            ProjectDocHandler.hasWordFile(docDetail));
                } catch (Exception e){
                    e.printStackTrace();
                }
                view.setFileCount(docDetail.getPageCount());
                // Must run after docDetail is assigned, because bindFileList builds the share
                // options from it; it uses the current viewMode field.
                bindFileList(view.getShareContainer(), viewMode);
                view.setTitleText(docDetail.getTitle());

            }
        });
    }


    /**
     * False both when no detail is loaded and when its page list is empty.
     */
    private boolean hasPages() {
        if (docDetail == null) {
            return false;
        }
        List<Page> pageList = docDetail.getPageList();
        return CollectionUtils.isNotEmpty(pageList);
    }

    /**
     * Returns 0 for a missing detail or an empty list, so callers can add it without null checks.
     */
    private int countPages() {
        if (docDetail == null) {
            return 0;
        }
        List<Page> pageList = docDetail.getPageList();
        return CollectionUtils.isNotEmpty(pageList) ? pageList.size() : 0;
    }

    /**
     * The install flags read here become the baseline that the browser listener compares against
     * when the page resumes.
     */
    private void handleBanner(SystemConfig.BannerData bannerData) {
        final boolean isKuaichaInstall = isHexinInstalled();
        final boolean isYueluInstall = isRecorderInstalled();
        openBannerLink(bannerData, isKuaichaInstall, isYueluInstall);
    }


    /**
     * 获取目录将文件名字显示到分享对话框
     */
    private void loadFolderName() {
        // The full folder path is computed on the background executor and applied on the UI thread
        // by the continuation below.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return ProjectDirHelper.getDocFullPath(view.getHostActivity(), docDetail);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                if (task.isFaulted()) {
                    Logger.error(TAG, " find folder name error:." + task.getError().getMessage());
                } else if (fileOperationHelper != null && isViewAttached()) {
                    String dirPath = task.getResult();
                    fileOperationHelper.setDialogTitle(dirPath);
                    view.onPageShown();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void openBannerLink(SystemConfig.BannerData bannerData, final boolean isKuaichaInstall, final boolean isYulueInstall) {
        final boolean isKuaichaInstalled = isHexinInstalled();
        final boolean isYueluInstalled = isRecorderInstalled();

        String bannerLink = bannerData.getBannerLink();
        // An empty link ends the click with no browser page opened.
        if (StringUtils.isEmpty(bannerLink)) {
            return;
        }
        boolean isKuaichaLink = bannerData.getType() == 1;
        boolean isYueluLink = bannerData.getType() == 2;
        String userId = UserManager.getInstance().getUserCode();
        // For example, with type 1, the matching app installed and user code u1,
        // "&isDownload=1&userId=u1" is appended; types other than 1 and 2 keep the link unchanged.
        String suffix2Kuaicha = "&isDownload=" + (isKuaichaInstalled ? "1" : "0") + "&userId=" + userId;
        String suffix2Yuelu = "&isDownload=" + (isYueluInstalled ? "1" : "0") + "&userId=" + userId;
        if (isKuaichaLink) {
            bannerLink += suffix2Kuaicha;
        } else if (isYueluLink) {
            bannerLink += suffix2Yuelu;
        }

        BrowserActivity.LifecycleListener listener = new BrowserActivity.LifecycleListener() {
            @Override
            public void onFinish() {
                // Closing the browser page always clears the VIP session.
                VipManager.clearVipSession();
            }

            @Override
            public void onResume2() {
                // reopen the link when the install state of a partner app changed meanwhile
                final boolean isKuaichaInstalled = isHexinInstalled();
                final boolean isYueluInstalled = isRecorderInstalled();

                // The parameters captured when the page was opened are compared with a fresh
                // check, so the link is reopened with updated isDownload values.
                if (isKuaichaInstall != isKuaichaInstalled) {
                    openBannerLink(bannerData, isKuaichaInstalled, isYueluInstalled);
                }

                // The second condition requires the first app's state to be unchanged, so a resume
                // in which both states changed reopens the page only once.
                if (isYulueInstall != isYueluInstalled && isKuaichaInstall == isKuaichaInstalled) {
                    openBannerLink(bannerData, isKuaichaInstalled, isYueluInstalled);
                }
            }
        };

        // The browser is launched only while a view is attached; otherwise the built link is
        // discarded.
        if (isViewAttached()) {
            BrowserActivity.launchWithOptions(view.getHostActivity(), "", bannerLink, false, R.color.white, true, "", listener);
        }
    }

    private boolean isHexinInstalled() {
        String pkg = "com.evtanix.yuqing";
        return ShareHelper.isAppInstalled(BaseApplication.getInstance(), pkg);
    }

    private boolean isRecorderInstalled() {
        String pkg = "com.zenvivo.recorder";
        return ShareHelper.isAppInstalled(BaseApplication.getInstance(), pkg);
    }

    /**
     * Requires docDetail to be set; called only from the load callback after its null check.
     */
    private void loadPreviewImage() {
        String previewUrl = docDetail.getPreviewImgPath();

        ImageLoader.loadPic(
                view.getSourceImage(),
                previewUrl,
                0,
                0,
                view.getHostActivity().getResources().getDrawable(R.drawable.ic_picture_loading)
        );
        // The same URL is also loaded into the preview view through the no-cache variant, with the
        // same loading placeholder.
        ImageLoader.loadPicNoCache(
                view.getPreviewImage(),
                previewUrl,
                0,
                0,
                view.getHostActivity().getResources().getDrawable(R.drawable.ic_picture_loading)
        );
    }



    @Override
    public void prepareMove() {
        // Hands the current folder id and this single document to the shared AldeNo instance;
        // before the detail has loaded both values are null.
        AldeNo.getInstance().setMoveId(folderId);
        AldeNo.getInstance().setDocuments(Collections.singletonList(docDetail));
    }

    @Override
    public void onEditCompleted() {
        // Runs the parked banner once, then clears it so a later edit completion does not reopen
        // it.
        if (pendingBanner != null) {
            handleBanner(pendingBanner);
            pendingBanner = null;
        }
    }


    @Override
    public void moveDocuments(final String targetId) {
        // Only refreshes the folder path shown as the share dialog title.
        loadFolderName();
    }

    @Override
    public String getSourceTag() {
        return folderId;
    }

    @Override
    public void initData() {
        // Nothing is cleared or posted once the view has been detached.
        if (!isViewAttached()) {
            return;
        }

        ProjectRepository.getInstance().clearPreEditProject(5, view.getHostActivity());
        ProjectRepository.getInstance().setProgressListener(null);
        // Posts an event that closes the capture page, then a TaggedFlags event with true.
        EventBus.getDefault().post(new CloseCapturePageEvent());
        EventBus.getDefault().post(new TaggedFlags(true));
    }

    @Override
    public String getDocumentId() {
        return folderIdStr;
    }


    @Override
    public void onBannerClicked(final SystemConfig.BannerData bannerData) {
        int type = bannerData.getType();
        // Types other than 1 and 2 are reported with an empty pageType.
        String pageType = "";
        if (type == 1) {
            pageType = "kuaicha";
        } else if (type == 2) {
            pageType = "yuelu";
        }
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("pageType", pageType);
        Analytics.trackEvent("scannerHD_psc_complete_banner_banner", params); //统计banner点击

        // A signed-in user opens the banner at once; otherwise the banner is stored and the login
        // page is launched, and onEditCompleted later replays it.
        if (UserManager.getInstance().isLoggedIn()) {
            handleBanner(bannerData);
        } else {
            pendingBanner = bannerData;
            LoginMainActivity.start(view.getHostActivity(), 8, 5);
        }
    }

    @Override
    public void onProjectSynced() {
        fileOperationHelper.updateVipState();
    }

    @Override
    public void onContinueScan() {
        HashMap<String, Object> labels = new HashMap<>(4);
        labels.put("num", countPages());
        ProjectDocDetail detailEditDetailCache = ProjectEditCache.getDetailEditHandler().getDocDetail();
        // With no cached edit detail the method returns without starting capture or showing a
        // message.
        if (detailEditDetailCache == null) {
            return;
        }
        int size = detailEditDetailCache.getPageList().size();
        // The limit of 200 covers this document's pages plus those in the edit cache; for example,
        // 150 here and 60 cached give 210, so a toast shows 200 - 60 = 140. When this document has
        // no pages the limit is not checked.
        if (hasPages() && countPages() + size >= 200) {
            view.showToastText(String.format(view.getHostActivity().getString(R.string.ocr_multi_page_max_count), 200 - size + ""));
        } else {
            CaptureActivity.startCaptureWithDeleteOption(view.getHostActivity(), 5, getSourceTag(), sourceType, false);
        }
    }

    @Override
    public void shareLink(Context context, String link) {
        // Fills the share template with the app name and the link, then hands it to the system
        // text share.
        final String message = String.format(context.getString(R.string.link_share_content), context.getString(R.string.app_name), link);
        ShareUtils.shareText(context, context.getString(R.string.link_share), message);
    }

    @Override
    public void renameDocument(FragmentActivity hostActivity, String title) {
        // A clone gets the new title, so the loaded detail keeps its old title while the
        // repository renames; docDetail must be loaded.
        ScannerDocumentPojo newDocument = docDetail.clone();
        newDocument.setTitle(title);
        ProjectRepository.getInstance().renameDocument(hostActivity, newDocument, title);
        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportLabels.pageName(5));
        Analytics.trackEvent("scannerHD_psc_global_global_rename", params);
    }

    @Override
    public void onDocumentEvent() {
        // Refreshes the VIP state of the share panel first, then drops the cached sync status off
        // the UI thread.
        onProjectSynced();

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                SyncStatusCache.removeStatus(docIdentifier);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void setPageIndex(int viewMode) {
        // Takes effect the next time the file list is bound from start.
        this.viewMode = viewMode;
    }

    public void bindFileList(ViewGroup viewGroup, int viewMode) {
        // Maps view mode 2 to position 3, mode 1 to position 2, and any other value to -1.
        int modePosition = -1;
        if (2 == viewMode) {
            modePosition = 3;
        } else if (1 == viewMode) {
            modePosition = 2;
        } else {
            modePosition = -1;
        }
        OcrOptionFactory.OcrOption otherParams = OcrOptionFactory.createDocListOptionWithIndex("list", Collections.singletonList(docDetail), modePosition);
        // After a share action the folder path is reloaded so the dialog title stays current.
        fileOperationHelper.shareWithView(viewGroup, otherParams, new Runnable() {
            @Override
            public void run() {
                loadFolderName();
            }
        });
        // Dismissing the share panel opens the move-to-folder screen and records the
        // directory-select event.
        fileOperationHelper.setDismissListener(new SharePresenter.DismissListener() {
            @Override
            public void onDismiss() {
                view.openMoveToFolder();
                Analytics.trackEvent("scannerHD_psc_complete_fileOperation_dirSelect", null);
            }
        });
    }


    @Override
    public void onScrolled() {
        // onPageShown must have run first; until then this only logs an error.
        if (helpMessageManager == null) {
            Logger.error(TAG, ":helpMessageManager null error ");
            return;
        }
        helpMessageManager.displayAll();
    }

    @Override
    public void loadData() {
        // Same precondition as onScrolled; here the manager's on-shown display is switched off.
        if (helpMessageManager == null) {
            Logger.error(TAG, ":helpMessageManager null error ");
            return;
        }
        helpMessageManager.disableOnShown();
    }

    @Override
    public void refreshDetail() {
        try {
            // Recomputes the four result flags, for example after returning from an OCR page; any
            // exception only leaves the buttons as they were.
            boolean isOcrResult = ProjectDocHandler.hasOcrResult(view.getHostActivity(), docDetail);
            boolean isOcrExcel = ProjectDocHandler.hasExcelFile(docDetail);
            boolean isOcrTranslation = ProjectDocHandler.hasTranslationImage(docDetail);
            boolean isOcrWord = ProjectDocHandler.hasWordFile(docDetail);
            // The argument order is OCR, translation, Excel, Word. This differs from the order
            // the results are read above.
            view.updateOcrButtons(isOcrResult, isOcrTranslation, isOcrExcel, isOcrWord);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public List<SystemConfig.BannerData> getCooperationApps() {
        // Returns null when no system config is cached.
        SystemConfig systemConfig = SystemConfigManager.getCachedSystemConfig();
        List<SystemConfig.BannerData> result = null;
        if (systemConfig != null) {
            result = systemConfig.getCooperation_apps();
            if (CollectionUtils.isNotEmpty(result)) {
                // Shuffles the cached list in place, so each call can return a different order.
                Collections.shuffle(result);
            }
        }
        return result;
    }

    @Override
    public void onPageShown() {
        // Registers the move-to-folder hint anchored to the share dialog view; fileOperationHelper
        // must still be set, so this has to run before detachView.
        helpMessageManager = HelpMessageManager.getInstance();
        HelpMessage moveHelpMessage = new HelpMessageBuilder(
                0,
                fileOperationHelper.getShareDialogView(),
                view.getRootLayout(),
                5,
                1)
                .setHelpText(BaseApplication.getInstance().getResources().getString(R.string.help_message_move_to_folder))
                .getHelper();

        helpMessageManager.register(moveHelpMessage);
    }



    @Override
    public String getDocumentTitle() {
        // Returns an empty title instead of null while the detail is not loaded.
        return docDetail == null ? "" : docDetail.getTitle();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cleared after the base detach, so the pending folder-name continuation sees null and
        // skips its update.
        fileOperationHelper = null;
    }

    @Override
    public void openExcel() {
        if (docDetail != null) {
            try {
                // Failures in looking up the Excel file or launching the form page are caught and
                // only printed.
                File file = ProjectDocHandler.getProjectExcelFile(view.getHostActivity(),docDetail.getIdentifier());
                ExcelFromActivity.launch(view.getHostActivity(),5, file.getAbsolutePath(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, " click ocr excel result .error :");
        }
    }

    @Override
    public void openWord() {
        if (docDetail != null) {
            try {
                // The detail is only checked for null here; the launch itself does not use it.
                CommonOcrActivity.start(view.getHostActivity(), 1, 5, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, " click ocr excel result .error :");
        }
    }

    @Override
    public List<SystemConfig.BannerData> getBannerData() {
        // Delegates to getCooperationApps, so each call can return the banners in a new order.
        return this.getCooperationApps();
    }
}
