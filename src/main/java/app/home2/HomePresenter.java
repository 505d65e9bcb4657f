/*
 * Runs the home screen by sitting between the MainView and the project repository, VIP lookups,
 * cloud disk info and the activity banners. start() checks the privacy prompt, any saved draft and
 * the update check, then calls setRefreshing, which picks one of three prompts: the activity
 * popup, the cloud-sync dialog or the disk-full notice. Project actions (open, rename, delete,
 * move, share, import) run through ProjectRepository. Slow work goes to a bolts background
 * executor and the results come back on the UI thread executor. Most results reach the view only
 * after an isViewAttached check. State shared across calls: cloudManager, made in the constructor;
 * loadingDialog and listDialog, both reused; and pendingActivity, which is stored while the user
 * logs in and used once by openPendingActivity.
 */
package app.home2;

import org.greenrobot.eventbus.EventBus;

import bolts.Task;
import bolts.Continuation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import activity.ActivityInfoManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.UpdateInfo;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.ellevik.scannerhd.scanner.view.CloudSyncDialog;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.permissionreq.PermissionReqActivity;
import com.ellevik.scannerhd.scanner.vp.projects.moveproject.MoveToFolderActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.selectpiclib.PicSelector;
import com.ellevik.scannerhd.selectpiclib.SelectedPicture;
import com.zenvivo.zenrofen.vp.aigalleryhomepage.ZenroFenActivity;

import app.file.ImageLoader;
import app.file.CollectionUtils;
import app.file.PermissionUtils;
import app.file.LocaleInfo;
import app.file.ShareUtils;
import app.file.ExceptionUtils;
import app.file.CompatStorageUtil;
import app.file.DateUtil;
import app.file.AppDirs;
import app.file.FileNames;

import analytics.storage.Analytics;
import mvp.BasePresenter;
import app.biz.BizLocator;
import app.cache.CacheHolder;
import app.docs.callback.DocDetailListener;
import app.docs.callback.PojoSaveCallback;
import app.data.dao.ScannerDocumentDao;
import app.draft.DraftRepository;
import model4.CountHolder;
import sync.ListCallback;
import app.loading.ScanLoadingHelper;
import logging.Logger;
import app.pagination.PageModel;
import aldeno.AldeNo;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import account.AppConfigPrefs;
import account.UserConfigPrefs;
import app.privacy.PrivacyPolicyPresenter;
import app.export.ProjectRepository;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import app.settings2.AppSettings;
import app.melleno.AppStartupTask;
import update.UpdateCallback;
import user.UserManager;
import util.WindowUtils;

import share.OcrOptionFactory;
import share.SharePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.cloudsync2.CloudProjectDownloadPresenter;

/**
 * The view field and isViewAttached come from BasePresenter. Callbacks check isViewAttached
 * because they can arrive after the screen has gone.
 */
public class HomePresenter extends BasePresenter<MainView> implements HomeView {

    private static final String LOG_TAG = "HomepagePresenter";


    /**
     * 主页上方 活动回调
     */
    private ActivityInfoManager.ActivityInfoCallback activityListener = new ActivityInfoManager.ActivityInfoCallback() {
        // Splits the loaded collection into three slots: top, bottom and file list. Each slot may
        // be null, and every display method below accepts null and shows nothing for it.
        @Override
        public void onActivityLoaded(ActivityCollection data) {
            ActivityCollection.ActivityItem topActivity = data.getIndexTopActivity();
            ActivityCollection.ActivityItem bottomActivity = data.getIndexBottomActivity();
            ActivityCollection.ActivityItem imageListActivity = data.getFileListActivity();
            showIndexTopActivity(topActivity);
            loadIndexBottomActivity(bottomActivity);
            showFileListActivity(imageListActivity);
        }

        @Override
        public void onNoActivity() {
            // Only the top and bottom slots are reset here. The file-list slot keeps whatever
            // showFileListActivity last set.
            showIndexTopActivity(null);
            loadIndexBottomActivity(null);
        }
    };

    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> scheduledTask = null;

    /**
     * Null-safe wrapper, so every exit path of dealAlbumPictures can close the picture selector
     * the same way.
     */
    private void callSelectCallback(PicSelector.OnFinishCallback onFinishCallback) {
        if (onFinishCallback != null) {
            onFinishCallback.onFinish();
        }
    }

    /**
     * Chooses what to open from the activity type. Type 2 opens the VIP purchase page. Type 1 adds
     * the user's code and token to the link as query parameters, so a link L becomes
     * L?usercode=<code>&token=<token>. Type 0 opens the link unchanged. Any other type opens
     * nothing.
     */
    private void openActivity(SystemConfig.HomeActivityV2 activityItem) {
        if (!isViewAttached()) {
            return;
        }
        if (activityItem == null) {
            return;
        }
        String url = activityItem.getLink();
        if (activityItem.getActivityType() == 2) {
            VipManager.openBuyVelreRix(view.getHostActivity(), 10, "activity", "activity", true);
        } else if (activityItem.getActivityType() == 1) {
            // Only the type 1 branch rejects an empty link, before the credentials are added to
            // it.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            url = url + "?usercode=" + UserManager.getInstance().getUserCode() + "&token=" + UserManager.getInstance().getToken();
            // When the browser page closes, the VIP session is cleared, so the next VIP lookup
            // starts fresh after an in-page purchase.
            BrowserActivity.launchWithOptions(view.getHostActivity(), "", url, false, R.color.white, true, "", new BrowserActivity.LifecycleListener() {
                @Override
                public void onFinish() {
                    VipManager.clearVipSession();
                }

                @Override
                public void onResume2() {

                }
            });
        } else if (activityItem.getActivityType() == 0) {
            BrowserActivity.launchWithOptions(view.getHostActivity(), "", url, false, R.color.white, true, "", new BrowserActivity.LifecycleListener() {
                @Override
                public void onFinish() {
                    VipManager.clearVipSession();
                }

                @Override
                public void onResume2() {

                }
            });
        }
    }

    /**
     * Shows the disk-full notice to logged-in users at most once every seven days. The stored time
     * is only written when the notice is actually shown, so a check that finds free space does not
     * restart the seven-day wait.
     */
    private void checkDiskSpace() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        long lastShowTime = AppConfigPrefs.getLastCloudSyncDialogShowTime();
        long today = System.currentTimeMillis();
        // Seven days is 604,800,000 ms. For example, last shown three days ago means return here;
        // last shown eight days ago means continue to the disk request.
        if (today - lastShowTime < 7 * DateUtils.DAY_IN_MILLIS) {
            // 一周内不再弹出
            return;
        }
        CloudProjectDownloadPresenter.refreshDiskInfo(view.getHostActivity(), new CloudProjectDownloadPresenter.DiskInfoCallback() {
            @Override
            public void onSuccess(DiskInfo diskInfo) {
                // A disk_switch of 0 leaves cloud storage out of this check, so no notice is
                // shown.
                if (diskInfo.getDisk_switch() != 0) {
                    try {
                        // The space values arrive as strings. A value that is not a number throws
                        // here, the catch below swallows it, and nothing is shown.
                        long diskSpace = Long.parseLong(diskInfo.getDisk_space());
                        long diskUsed = Long.parseLong(diskInfo.getDisk_used());
                        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                            @Override
                            public void onVipLoaded(UserVipInfo piInfoBean) {
                                if (piInfoBean != null) {
                                    boolean isVip = piInfoBean.isUserVip();
                                    // Only non-VIP users whose usage has reached the quota see the
                                    // notice. For example, space 1000 and used 1000 shows it; used
                                    // 999 does not.
                                    if (!isVip && diskUsed >= diskSpace) {
                                        view.showDiskInfo(diskInfo);
                                        AppConfigPrefs.setLastCloudSyncDialogShowTime(System.currentTimeMillis());
                                    }
                                }

                            }

                            @Override
                            public void onVipLoadFailed() {
                                // If the VIP state cannot be loaded, the user is treated as
                                // non-VIP, so the quota test alone decides.
                                if (diskUsed >= diskSpace) {
                                    view.showDiskInfo(diskInfo);
                                    AppConfigPrefs.setLastCloudSyncDialogShowTime(System.currentTimeMillis());
                                }
                            }
                        });
                        vipManager.refreshVipSilently();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNotLogin() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Sets the loading state on the view from whether the newest document was updated today.
     */
    private void updateRecentState(ScannerDocumentPojo documentPojo) {
        if (documentPojo == null) {
            return;
        }
        if (isViewAttached()) {
            // updateTime is in seconds, and DateUtil expects milliseconds. The long literal keeps
            // the multiplication in long arithmetic.
            boolean isSameDay = DateUtil.isSameDay(documentPojo.getUpdateTime() * 1000L);
            view.setLoadingState(isSameDay);
        }
    }

    private void showFileListActivity(ActivityCollection.ActivityItem activityItem) {
        // A closed item counts as absent, so the view receives null and hides the entry.
        boolean isShowIndexBottomActivity = activityItem != null && !activityItem.isClosed();
        if (isViewAttached()) {
            view.showActivityItem(isShowIndexBottomActivity ? activityItem : null);
        }
    }

    /**
     * Supplies the ordered home activities. checkActivityPopup uses its first entry and
     * refreshVipEntrance uses its VIP-filtered list.
     */
    HomeActivityProvider activityHelper = new HomeActivityProvider();

    /**
     * The project detail has to be loaded first, because removeProject needs the folder id stored
     * in that detail. onDocName is handled as the load-failure path and only logs.
     */
    private void deleteProject(FragmentActivity activity, String fromPage, final String project) {
        ProjectRepository.getInstance().loadProjectDetail(activity, project, true, new DocDetailListener() {
            @Override
            public void onDocName(String docName) {
                Logger.error(LOG_TAG, " load proj fail: ");
            }

            @Override
            public void onDocDetail(ProjectDocDetail docDetail) {
                ProjectRepository.getInstance().removeProject(10008,
                        activity, fromPage, project, docDetail.getFolderIdStr(), new PojoSaveCallback() {
                            @Override
                            public void onPojoSaved(PageModel<BaseScannerPojo, String> docPageModel) {
                                // On success the refreshed page model goes to the view together
                                // with the deleted project id. The delete event is tracked only
                                // while the view is still attached.
                                if (isViewAttached()) {
                                    view.checkPassword(docPageModel,project);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("source", ReportLabels.pageName(10));
                                    map.put("sessionNum", 1);
                                    Analytics.trackEvent("scannerHD_psc_project_project_delete", map);
                                }
                            }

                            @Override
                            public void onPojoFailed(String error) {
                                Logger.debug(LOG_TAG, "deleteScannerDoc onDeleteFailed " + error);
                            }
                        });
            }
        });

    }

    /**
     * 云服务提供者
     */
    private CloudProjectDownloadPresenter cloudManager;

    /**
     * Creates the cloud presenter lazily on first use and returns null if the view is detached.
     * Because of that, callers elsewhere check cloudManager for null before using it.
     */
    private CloudProjectDownloadPresenter getCloudHelper() {
        if (!isViewAttached()) {
            return null;
        }
        if (cloudManager == null) {
            cloudManager = new CloudProjectDownloadPresenter(view.getHostActivity());
        }
        return cloudManager;
    }

    /**
     * 从相册导入图片
     */
    private void importAlbumPictures() {
        AnalysisManager.eventActionWithMap("viewAppear"
                , AnalyticsParams.getViewParams("album"));
        Analytics.trackEvent("scannerHD_psc_importIMG", null);
        // The selector hands the chosen pictures and a finish callback to dealAlbumPictures. That
        // method, not this listener, decides when the selector is told to finish.
        PicSelector.getInstance().startSelect(view.getHostActivity(),
                new PicSelector.OnSelectedListener() {
                    @Override
                    public void onSelected(final Activity activity, final List<SelectedPicture> resultList, final PicSelector.OnFinishCallback onFinishCallback) {
                        AnalysisManager.eventActionWithMap("capAlbum"
                                , AnalyticsParams.getNumParams(CollectionUtils.isNotEmpty(resultList) ? resultList.size() : 0));

                        /**
                         * 处理从相册选中的图片
                         */
                        dealAlbumPictures(activity, resultList, onFinishCallback);
                        // The submit event is tracked only for a non-empty selection, with its
                        // size as the value; three pictures give value 3.
                        if (resultList != null && resultList.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("value", resultList.size());
                            Analytics.trackEvent("scannerHD_psc_importIMG_footer_submit", map);
                        }
                    }
                }, 200, 0);
    }

    /**
     * Read again for each page while the import runs in the background, so a change to the setting
     * mid-import affects the pages processed after it.
     */
    private boolean shouldAutoCrop() {
        return AppSettings.isAutoCrop();
    }

    private void showIndexBottomActivity(boolean isShow, boolean isShowIndexBottomActivityRed, Bitmap bitmap) {
        // Without an image the bottom entry is always hidden, whatever the item's closed state.
        if (bitmap == null) {
            Logger.warn("loadIndexBottomActivity bitmap is null>warn! isShowIndexBottomActivity is false");
            isShow = false;
        }
        if (isViewAttached()) {
            view.showPreview(isShow, isShowIndexBottomActivityRed, bitmap);
        }
    }

    /**
     * Works out the visibility flag and the red-dot flag first, then loads the image
     * asynchronously. For example, an item that is not closed, with taskCanReceive 2 and an image
     * URL, loads the image; on success it shows with a red dot, and on failure it is hidden.
     */
    private void loadIndexBottomActivity(ActivityCollection.ActivityItem activityItem) {
        boolean isShowIndexBottomActivity = false;
        boolean isShowIndexBottomActivityRed = false;
        String imgUrl = null;
        if (activityItem != null) {
            isShowIndexBottomActivity = !activityItem.isClosed();
            isShowIndexBottomActivityRed = activityItem.getTaskCanReceive() > 0;
            imgUrl = activityItem.getImgUrl();
        }
        // With no image URL, the null bitmap passed here forces the entry hidden.
        if (TextUtils.isEmpty(imgUrl)) {
            showIndexBottomActivity(isShowIndexBottomActivity, isShowIndexBottomActivityRed, null);
        } else {
            // Copied into final locals so the anonymous bitmap callback can capture them.
            final boolean isShowIvFinal = isShowIndexBottomActivity;
            final boolean isShowIvRedFinal = isShowIndexBottomActivityRed;
            ImageLoader.loadBitmap(imgUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    showIndexBottomActivity(isShowIvFinal, isShowIvRedFinal, bitmap);
                }

                @Override
                public void onFailed() {
                    showIndexBottomActivity(isShowIvFinal, isShowIvRedFinal, null);
                }
            });
        }
    }

    /**
     * 展示主页上方 活动悬浮球，以及底部vip 小图标
     */
    private void showIndexTopActivity(final ActivityCollection.ActivityItem activityItem) {
        // Looks up the VIP state before setting the toolbar. A non-VIP user sees the VIP marker
        // only while a top activity exists. The activity red dot comes from claimable tasks or the
        // badge setting.
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo piInfoBean) {
                boolean isVip = piInfoBean != null && piInfoBean.isUserVip();
                boolean isShowTopActivity = activityItem != null;
                boolean isShowVipRed = !isVip && isShowTopActivity;
                boolean isTopActivityRed = false;
                if (activityItem != null) {
                    // The red dot shows if at least one task can be claimed or if the badge
                    // setting is on. Both need a top activity to exist.
                    isTopActivityRed = activityItem.getTaskCanReceive() > 0 || AppSettings.isShowBarVipRedBadge();
                }
                if (isViewAttached()) {
                    view.setToolbarState(isShowVipRed, isTopActivityRed);
                }
            }

            @Override
            public void onVipLoadFailed() {
                // A failed VIP lookup is treated as non-VIP, so the VIP marker shows whenever a
                // top activity exists.
                boolean isShowTopActivity = activityItem != null;
                boolean isShowVipRed = isShowTopActivity;//显示活动的情况下，就显示 vip 尝鲜浮标
                boolean isTopActivityRed = false;
                if (activityItem != null) {
                    isTopActivityRed = activityItem.getTaskCanReceive() > 0 || AppSettings.isShowBarVipRedBadge();
                }
                if (isViewAttached()) {
                    view.setToolbarState(isShowVipRed, isTopActivityRed);
                }
            }
        });
        vipManager.refreshVipSilently();
    }

    /**
     * loadingDialog is reused by every checkDiskSpaceDialog call and closed by
     * cancelLoadingDialog. pendingActivity holds an activity clicked while logged out until
     * openPendingActivity uses it.
     */
    private CloudSyncDialog loadingDialog;
    private SystemConfig.HomeActivityV2 pendingActivity;

    /**
     * Picks the warning text. Cloud-backed projects get the cloud-deletion tip, or its no-network
     * variant when offline; local projects get the local tip. Confirming the single sheet item
     * starts deleteProject.
     */
    private void showDeleteSheet(final FragmentActivity activity, final String fromPage, final String project, boolean enableCloud) {
        String delete_cloud_file_tips = activity.getString(R.string.delete_cloud_file_tips);
        if (!NetworkUtils.isConnected()) {
            delete_cloud_file_tips = activity.getString(R.string.str_cloud_delete_nonetwork);
        }
        String msg = enableCloud ? delete_cloud_file_tips : activity.getString(R.string.delete_local_file_tips);
        new ActionSheetDialog(activity)
                .builder()
                .setCancelable(true)
                .setCancelOnOutsideTouch(true)
                .setTitle(msg)
                .addItem(activity.getString(R.string.done),
                        ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                deleteProject(activity, fromPage, project);
                            }
                        }).show();
    }

    private void refreshWidgets() {
        // Reads the stored cloud sync status (the call passes 2) and applies it as the app-wide
        // sync mode.
        int syncStatus = UserConfigPrefs.getCloudSyncStatus(2);
        CloudProjectDownloadPresenter.setSyncMode(BaseApplication.getInstance(), syncStatus);
    }

    public HomePresenter(MainView view) {
        super(view);
        // Creates the cloud presenter at once, while the view is attached, so later methods can
        // use cloudManager directly.
        getCloudHelper();
    }

    /**
     * 检查活动弹窗
     */
    public boolean checkActivityPopup() {
        // No popup is offered while WindowUtils reports the host window as dimmed.
        if (WindowUtils.isDimBehind(view.getHostActivity())) {
            return false;
        }
        final SystemConfig.HomeActivityV2 firstActivity = activityHelper.getFirstActivity();
        if (firstActivity == null) {
            return false;
        }
        // Type 3 popups show at most once ever. The very first check only clears the "first" flag
        // and returns false. After that the popup is limited to one a calendar day. For example:
        // first call clears the flag; a later call on a day that differs from the stored date
        // shows the banner, marks it shown and stores today.
        if (firstActivity.getActivityType() == 3) {
            if (AppConfigPrefs.isZenroFenDialogShown()) {
                return false;
            }
            if (AppConfigPrefs.isZenroFenDialogFirst()) {
                // 首次不弹出
                AppConfigPrefs.setZenroFenDialogFirst(false);
                return false;
            }
            String homepageActivityDialogShowTime = UserConfigPrefs.getHomepageActivityDialogShowTime();
            // The day is compared as a yyyy/MM/dd string, so the limit resets at local midnight
            // rather than 24 hours after the last showing.
            String today = DateUtil.formatTimestamp("yyyy/MM/dd", System.currentTimeMillis());
            if (!TextUtils.equals(homepageActivityDialogShowTime, today)) {
                if (firstActivity.getActivityType() == 3) {
                    AppConfigPrefs.markZenroFenDialogShown();
                }
                view.showBanner(firstActivity);
                UserConfigPrefs.setHomepageActivityDialogShowTime(today);
                return true;
            }
        } else if (firstActivity.getActivityType() == 5) {
            //vip 活动类活动弹窗
            VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                @Override
                public void onVipLoaded(UserVipInfo piInfoBean) {
                    boolean isVip = piInfoBean.getVip_type() != 5
                            && piInfoBean.getVip_type() != 7;
                    // Only active VIPs whose vip_type is neither 5 nor 7 qualify.
                    if (piInfoBean.isUserVip() && isVip) {
                        long vipExpireTime = piInfoBean.getVip_expired_in();
                        long lastShowTimePermanentVip = AppConfigPrefs.getLastHomePermanentDialogShowTime();
                        // The expiry is compared directly with System.currentTimeMillis, so it is
                        // read as milliseconds. Example: expiry in 5 days and last shown 20 days
                        // before expiry means both tests pass and the banner shows. The stored
                        // time then lies within 10 days of that expiry, so the banner does not
                        // repeat for it.
                        boolean is10DaysToVipExpire = vipExpireTime - System.currentTimeMillis() < 10 * DateUtils.DAY_IN_MILLIS;
                        boolean isLastShowDialog10DaysToVipExpire = vipExpireTime - lastShowTimePermanentVip > 10 * DateUtils.DAY_IN_MILLIS;
                        boolean show = is10DaysToVipExpire && isLastShowDialog10DaysToVipExpire;
                        if (show) {
                            view.showBanner(firstActivity);
                            Analytics.trackEvent("scannerHD_psc_NewVIP_Specialreturn_show", null);
                            AppConfigPrefs.setLastHomePermanentDialogShowTime(System.currentTimeMillis());
                        }
                    }
                }

                @Override
                public void onVipLoadFailed() {
                }
            });
            vipManager.refreshVipSilently();
        }
        return false;
    }

    /**
     * Offers the cloud-sync dialog only when the view is attached, the window is not dimmed, the
     * user is logged in and no cloud-status upload is pending. A disk_switch of 0 shows the dialog
     * in mode 0 every time. Any other switch shows it in that mode only if the shown flag was
     * still false when the flag was read above.
     */
    public boolean checkDiskSpaceDialog() {
        if (!isViewAttached()) {
            return false;
        }
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        boolean isDimBehind = WindowUtils.isDimBehind(view.getHostActivity());
        boolean showSyncDialog = AppConfigPrefs.isCloudSyncDialogShown();
        boolean isNeedUploadCloudStatus = UserConfigPrefs.isNeedUploadCloudStatus();
        // A one-element array, so the anonymous callback can write the flag.
        final boolean[] isShowSyncDialog = {false};
        if (!isDimBehind && isLogin && !isNeedUploadCloudStatus) {
            CloudProjectDownloadPresenter.refreshDiskInfo(view.getHostActivity(), new CloudProjectDownloadPresenter.DiskInfoCallback() {
                @Override
                public void onSuccess(DiskInfo diskInfo) {
                    if (isViewAttached() && diskInfo != null) {
                        if (diskInfo.getDisk_switch() == 0) {
                            if (loadingDialog == null) {
                                loadingDialog = new CloudSyncDialog(view.getHostActivity());
                            }
                            // The mode is set before every show because the single dialog is
                            // reused between switch values.
                            loadingDialog.setMode(0);
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                                isShowSyncDialog[0] = true;
                            }
                        } else {
                            if (!showSyncDialog) {
                                if (loadingDialog == null) {
                                    loadingDialog = new CloudSyncDialog(view.getHostActivity()).setMode(diskInfo.getDisk_switch());
                                }
                                loadingDialog.setMode(diskInfo.getDisk_switch());
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                    isShowSyncDialog[0] = true;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNotLogin() {
                }

                @Override
                public void onFail() {
                }
            });
        }
        return isShowSyncDialog[0];
    }

    @Override
    public void start() {
        if (PrivacyPolicyPresenter.shouldShowPrivacy()) {
            return;
        }
        if (DraftRepository.getInstance().hasDraftProjectId()) {
            view.showEmptyView();
            Logger.debug(LOG_TAG, " homepage presenter: yes");
        } else {
            Logger.debug(LOG_TAG, " homepage presenter: not");
            boolean mustUpdate = new AppStartupTask().checkUpdate(view.getHostActivity(), new UpdateCallback() {
                @Override
                public void onNeedUpdateResult(int state) {
                    if (UpdateInfo.NEED_UPDATE != state) {
                        setRefreshing(false);
                    }
                }

                @Override
                public void onError(String error) {
                    setRefreshing(false);
                }
            });
            if (!mustUpdate) {
                setRefreshing(false);
            }
        }
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        if (!isViewAttached()) {
            return;
        }
        boolean isShowActivities = checkActivityPopup();
        if (!isShowActivities && refreshing) {
            checkDiskSpaceDialog();
        }
        if (!isShowActivities && !refreshing) {
            checkDiskSpace();
        }
    }

    @Override
    public void openProject(Context context, String projectId, boolean isPreview) {
        ProjectRepository.getInstance().loadProjectDetail(context, projectId, isPreview, new DocDetailListener() {
            @Override
            public void onDocDetail(ProjectDocDetail pojo) {
                Logger.debug(LOG_TAG, "load success:." + pojo + HomePresenter.this.isViewAttached());
                if (pojo != null) {
                    if (isViewAttached()) {
                        if (!pojo.isPreview()) {
                            view.onDocumentAdded(pojo);
                        } else {
                            if (cloudManager != null) {
                                cloudManager.previewProject(pojo);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDocName(String docName) {
                Logger.debug("initData getScannerDocDetailFailed " + docName);
                if (isViewAttached()) {
                    view.showNoNetwork();
                }
            }
        });
    }

    @Override
    public void dismissDialog() {
        ActivityInfoManager.removeCallback(activityListener);
    }


    @Override
    public void showNetworkError() {
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo piInfoBean) {
                if (piInfoBean != null && piInfoBean.isUserVip()) {
                    view.setToolbarState(false, false);
                } else {
                    view.setToolbarState(true, false);
                }
            }

            @Override
            public void onVipLoadFailed() {
                view.setToolbarState(true, false);
            }
        });
        vipManager.refreshVipSilently();
    }

    @Override
    public void clearDraft() {
        if (isViewAttached()) {
            DraftRepository.getInstance().clearDraft(view.getHostActivity());
        }
    }

    /**
     * Created once with the first activity passed in and reused for later list shares.
     */
    private SharePresenter listDialog;

    /**
     * Builds a folder option from dirData when isDir is true, and otherwise a document-list option
     * from docs, then hands it to the share presenter.
     */
    public void showFileListDialog(Activity activity, final String listType, final List<ProjectDocDetail> docs, final
    ScannerDirPojo dirData, boolean isDir) {
        if (listDialog == null) {
            listDialog = new SharePresenter(activity, view.getDialogHelper(), 1);
        }
        OcrOptionFactory.OcrOption option = isDir ? OcrOptionFactory.createDirOption("list", dirData) : OcrOptionFactory.createDocListOption("list", docs);
        listDialog.share2(option);
    }

    public void gotoMoveToFolderPage(Context context, String parentId, String parentName) {
        // The move page is opened at folder "0" with source code 10. moveDocuments uses this same
        // path after storing what to move.
        Logger.debug(LOG_TAG, "gotoMoveToFolderPage parentId=" + parentId + ",parentName=" + parentName);
        Map<String, Object> map = new HashMap<>();
        map.put("source", "home");
        map.put("sessionNum", 1);
        Analytics.trackEvent("scannerHD_psc_project_project_projectMove", map);
        MoveToFolderActivity.start(context, parentId, parentName, 10);
    }

    @Override
    public boolean isChineseLanguage() {
        return LocaleInfo.isChineseLanguage(BaseApplication.getInstance());
    }

    @Override
    public void shareLink(Context context, String link) {
        String project_url = context.getString(R.string.link_share_content);
        String message = String.format(project_url, context.getString(R.string.app_name), link);
        ShareUtils.shareText(context, context.getString(R.string.link_share), message);
    }

    @Override
    public void renameDir(ScannerDirPojo data, String text) {
        if (TextUtils.isEmpty(text.trim())) {
            if (isViewAttached()) {
                view.showTitle("");
            }
            return;
        }
        ProjectRepository.getInstance().renameDir(view.getHostActivity(), data, text, new ListCallback() {
            @Override
            public void fetchList(PageModel<BaseScannerPojo, String> model) {
                if (isViewAttached()) {
                    view.renameDocument(data.getIdentifier(), text, model);
                }
            }

            @Override
            public void onError(String error) {
                if (isViewAttached()) {
                    view.showTitle(error);
                }
            }
        });
    }

    @Override
    public void updateDocument(int position, ScannerDocumentPojo data, String text) {
        if (TextUtils.isEmpty(text.trim())) {
            if (isViewAttached()) {
                view.showTitle("");
            }
            return;
        }
        ProjectRepository.getInstance().renameDocument(view.getHostActivity(), data, text);
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("source", ReportLabels.pageName(1));
        Analytics.trackEvent("scannerHD_psc_global_global_rename", hashMap);
    }

    @Override
    public void moveDocuments(FragmentActivity activity, String parentId, List<ScannerDocumentPojo> pojoList) {
        Logger.debug(LOG_TAG, "gotoMoveToFolderPage moveProjectsParentFolderId = " + parentId);
        if (TextUtils.isEmpty(parentId)) {
            Logger.error(LOG_TAG, "gotoMoveToFolderPage moveProjectsParentFolderId is null>error!");
            return;
        }

        if (!CollectionUtils.isNotEmpty(pojoList)) {
            Logger.error(LOG_TAG, "gotoMoveToFolderPage pojoList is null>error!");
            return;
        }
        AldeNo.getInstance().setMoveId(parentId);
        AldeNo.getInstance().setDocuments(pojoList);
        gotoMoveToFolderPage(activity, "0", "");
    }

    @Override
    public void showRenameDialog() {
        view.hideLoading3();
    }

    @Override
    public void showShareDialog(final FragmentActivity activity, final String fromPage, final String project) {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String userCode = UserManager.getInstance().getUserCode();
                if (TextUtils.isEmpty(userCode)) {
                    return false;
                } else {
                    return BizLocator.getUserBiz().findByPath(userCode, project) != null;
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                boolean result = (task.getResult() != null) && task.getResult();
                showDeleteSheet(activity, fromPage, project, result);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void openVelreRix(Activity activity) {
        VipManager.openBuyVelreRix(view.getHostActivity(), 10, "topVip", "set", false);
    }

    @Override
    public void importFromAlbum() {
        if (PermissionUtils.hasAlbumPermission(view.getHostActivity())) {
            // 从相册导入
            importAlbumPictures();
        } else {
            Activity activity = view.getHostActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, PermissionReqActivity.class));
            }
        }
    }

    @Override
    public void startScan(final Context context) {
        Logger.debug(LOG_TAG, "Thread:." + Thread.currentThread().getName());
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        Logger.debug(LOG_TAG, "test enter.");

        // Loads documents of type 11 on a background thread and fills extra fields on each one. A
        // failure on one document is caught so the others still get filled.
        Task<List<ScannerDocumentPojo>> task = Task.call(new Callable<List<ScannerDocumentPojo>>() {
            @Override
            public List<ScannerDocumentPojo> call() {
                return BizLocator.getSyncBiz().forEachByType(11, new ScannerDocumentDao.ScannerDocumentConsumer() {
                    @Override
                    public void accept(ScannerDocumentPojo it) {
                        try {
                            ProjectDocHandler.fillExtraParams(context, it);
                            Logger.debug(LOG_TAG, "after fill ." + it.getPageCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, Task.BACKGROUND_EXECUTOR);
        task.continueWith(new Continuation<List<ScannerDocumentPojo>, Object>() {
            @Override
            public Object then(Task<List<ScannerDocumentPojo>> task) {
                List<ScannerDocumentPojo> folderList = task.getResult();

                // Example: 12 documents give setVipState(true), take the recent state from the
                // first and show the first 10. Three documents give setVipState(false) and show
                // all three. The loading call runs in both branches.
                if (CollectionUtils.isNotEmpty(folderList)) {
                    int size = folderList.size();
                    view.setVipState(size > 5);
                    updateRecentState(folderList.get(0));
                    view.showDocuments(folderList.subList(0, Math.min(size, 10)));
                } else {
                    view.refreshDocuments();
                }
                view.showLoading();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 删除 远端的文件
     *
     * @param files 远端文件路径集合
     */
    @Override
    public void deleteFiles(List<String> files) {
        // Acts only for logged-in users with at least one path; otherwise the call does nothing.
        if (UserManager.getInstance().isLoggedIn() && CollectionUtils.isNotEmpty(files)) {
            CloudProjectDownloadPresenter.deleteCloudFiles(view.getHostActivity(), files);
        }
    }


    @Override
    public void navigateBack() {
        UserConfigPrefs.setCloudSyncStatus(0);
        EventBus.getDefault().post(new CountHolder(0));
        refreshWidgets();
    }

    @Override
    public void onActivityClick(SystemConfig.HomeActivityV2 activityItem) {
        if (!isViewAttached()) {
            return;
        }
        if (activityItem.getActivityType() == 3) {
            ZenroFenActivity.start(view.getHostActivity(), 42);
        } else if (activityItem.getActivityType() == 6) {
            AudioMainActivity.Companion.start(view.getHostActivity());
        } else if (activityItem.getActivityType() == 4) {
            CaptureActivity.startCaptureInFolderById(view.getHostActivity(), 10, "0", 0);
        } else if (activityItem.getActivityType() == 5) {
            VipManager.openBuyVelreRix(view.getHostActivity(), 10, "specialReturn", "activity", false);
        } else if (UserManager.getInstance().isLoggedIn()) {
            openActivity(activityItem);
        } else {
            // 登录后再打开该活动
            pendingActivity = activityItem;
            LoginMainActivity.start(view.getHostActivity(), 8, 10);
        }
    }

    @Override
    public void openPendingActivity() {
        SystemConfig.HomeActivityV2 activityItem = pendingActivity;
        if (activityItem != null) {
            openActivity(activityItem);
            pendingActivity = null;
        }
    }

    @Override
    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void showProgress() {
        if (this.cloudManager != null && UserConfigPrefs.getCloudSyncStatus(2) != 0) {
            cloudManager.requestSync();
        }
    }

    @Override
    public void loadDraft() {
        if (isViewAttached()) {
            long start = System.currentTimeMillis();
            boolean success = DraftRepository.getInstance().loadDraft(view.getHostActivity());
            Logger.debug(LOG_TAG, " load cost: " + (System.currentTimeMillis() - start));
            if (success) {
                ProjectPreHandlerActivity.startWithDeleteFlag(view.getHostActivity(), 10
                        , 15, 0, "0",
                        DraftRepository.getInstance().isDraftDataAvailable());
            } else {
                view.showToast(view.getHostActivity().getString(R.string.load_fail));
            }
        }
    }

    @Override
    public void refreshVipEntrance() {
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo piInfoBean) {
                if (isViewAttached()) {
                    view.showBanners(activityHelper.getHomeActivities(piInfoBean));
                }
            }

            @Override
            public void onVipLoadFailed() {
                if (isViewAttached()) {
                    view.showBanners(activityHelper.getHomeActivities(null));
                }
            }
        });
        vipManager.refreshVipSilently();
    }

    @Override
    public void showItemMenu(final BaseScannerPojo pojo) {
        Task.call(new Callable<List<ProjectDocDetail>>() {
            @Override
            public List<ProjectDocDetail> call() throws Exception {
                return ProjectRepository.getInstance().loadProjectDetails(view.getHostActivity(), Collections.singletonList(pojo.getmTempIdentifier()));
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ProjectDocDetail>, Object>() {
            @Override
            public Object then(Task<List<ProjectDocDetail>> task) {
                List<ProjectDocDetail> list = task.getResult();
                if (!CollectionUtils.isNotEmpty(list)) {
                    return null;
                }
                if (cloudManager != null) {
                    cloudManager.downloadProjects(list, new SyncProgressListener(new Runnable() {
                        @Override
                        public void run() {
                            showFileListDialog(view.getHostActivity(), "list", list, null, false);
                        }
                    }));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Turns download callbacks into numbered progress updates on the view and runs onComplete only
     * when the download succeeds.
     */
    private class SyncProgressListener implements CloudProjectDownloadPresenter.PreviewCallback {

        /**
         * The step number starts at 1 and advances only in onProgress.
         */
        int progressIndex = 1;
        private Runnable onComplete;

        public SyncProgressListener(Runnable onComplete) {
            this.onComplete = onComplete;
        }

        @Override
        public void onStart(int msg) {
            // A start code of 1 shows the sync-in-progress message. Any other code is shown as
            // progress at the current step without moving to the next.
            if (msg == 1) {
                view.showErrorMessage(view.getHostActivity().getString(R.string.str_cloud_sync_ing_tip));
            } else {
                view.updateProgress(progressIndex, msg);
            }
        }

        @Override
        public void onProgress(int progress) {
            Logger.debug(LOG_TAG, " download Progress:: " + progress);
            // A value of 1 is skipped. Other values are shown, then the step moves on; for example
            // onProgress(40) reports step 1 with 40 and the next step is 2.
            if (progress != 1) {
                view.updateProgress(progressIndex++, progress);
            }
        }

        @Override
        public void onFinish(boolean success) {
            // Runs first in both outcomes. Success then runs the completion action; failure shows
            // the download-failed toast.
            view.showLoading();
            if (success) {
                if (onComplete != null) {
                    onComplete.run();
                }
            } else {
                view.showToast(view.getHostActivity().getResources().getString(R.string.cloud_file_download_failed));
            }
        }
    }

    /**
     * Turns the selected pictures into one new project. An empty selection closes the selector at
     * once. Otherwise a loading indicator is shown until the result is handled, and on every later
     * path the indicator is hidden and the selector finished exactly once.
     */
    public void dealAlbumPictures(final Activity activity, final List<SelectedPicture> albumPictureList,
                                  final PicSelector.OnFinishCallback onFinishCallback) {
        Logger.debug("dealSelectPictureFromAlbum");
        if (!CollectionUtils.isNotEmpty(albumPictureList)) {
            Logger.debug("dealSelectPictureFromAlbum picturePathList is null>error!");
            callSelectCallback(onFinishCallback);
            return;
        }
        String loadingHint = activity.getResources().getString(R.string.ocr_select_pic_dealing);
        ScanLoadingHelper.showLoading(activity, loadingHint, false);

        Task.call(new Callable<ProjectDocDetail>() {
                    @Override
                    public ProjectDocDetail call() throws Exception {
                        List<String> imagePathList = new ArrayList<>();
                        boolean scopedStorage = CompatStorageUtil.isScopedStorageEnabled();
                        File albumPictureDir = null;
                        // With scoped storage each picture is copied from its URI into the app's
                        // album folder. If a copy returns an empty path, the picture's own path is
                        // used instead.
                        if (scopedStorage) {
                            albumPictureDir = AppDirs.getSelectAlbumDir(activity);
                        }
                        for (SelectedPicture albumPicture : albumPictureList) {
                            if (scopedStorage) {
                                // The target name comes from the picture's base name and
                                // extension, passed with the album folder to
                                // FileNames.getUniqueFileName; a picture IMG_1.jpg gives base
                                // IMG_1 and extension .jpg.
                                String fileName = FileNames.getUniqueFileName(albumPictureDir, FileUtils.getFileNameNoExtension(albumPicture.getPath()), "." + FileUtils.getFileExtension(albumPicture.getPath()));
                                String albumPicturesPathFormUri = CompatStorageUtil.copyUriToFile(activity, albumPicture.getUri(), new File(albumPictureDir, fileName).getAbsolutePath());
                                if (!TextUtils.isEmpty(albumPicturesPathFormUri)) {
                                    imagePathList.add(albumPicturesPathFormUri);
                                    continue;
                                }
                            }
                            imagePathList.add(albumPicture.getPath());
                        }

                        // 新建空白项目，每个页面的处理在后台
                        List<Page> pageList = new ArrayList<>();
                        // Exactly one blank page is made per image path, in the same order, so
                        // page i is later filled from image i.
                        int size = imagePathList.size();
                        for (int i = 0; i < size; i++) {
                            // The cached filter type is read again for each page.
                            final String newFilterType = CacheHolder.getCachedValue();
                            Page page = PageUtils.newPage(activity, null, "default", newFilterType);
                            pageList.add(page);
                        }

                        // The project is created in folder "0" with the blank pages before any
                        // image is processed. Its detail is what gets returned and opened.
                        ProjectDocDetail projectDocDetail = ProjectRepository.getInstance().createProject(activity, "0", pageList);

                        // 处理页面
                        for (int i = 0; i < size; i++) {
                            // Fills each page from its image in order, using the auto-crop setting
                            // read at that moment.
                            ProjectRepository.getInstance().createPageWithOriginImage(activity, pageList.get(i), imagePathList.get(i),
                                    shouldAutoCrop(), "default", true);
                        }

                        return projectDocDetail;
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<ProjectDocDetail, Void>() {
                    @Override
                    public Void then(Task<ProjectDocDetail> task) {
                        // A failed or cancelled import is logged and shown through the view, and
                        // the indicator and selector are closed before returning.
                        if (task.isCancelled() || task.isFaulted()) {
                            Logger.error(ExceptionUtils.getStackTraceString(task.getError()));
                            if (isViewAttached()) {
                                view.showCloudSync();
                            }
                            ScanLoadingHelper.hideLoading();
                            callSelectCallback(onFinishCallback);
                            return null;
                        }

                        ProjectDocDetail projectDocDetail = task.getResult();
                        // A null detail shows an error message; otherwise the new project is
                        // opened on the view. Both cases fall through to the shared cleanup below.
                        if (projectDocDetail == null) {
                            if (isViewAttached()) {
                                view.showErrorMessage2("page is null>error!");
                            }
                        } else {
                            if (isViewAttached()) {
                                view.onDocumentClick(projectDocDetail);
                            }
                        }

                        ScanLoadingHelper.hideLoading();
                        callSelectCallback(onFinishCallback);

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

}
