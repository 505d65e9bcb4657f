/*
 * Drives the launch screen. It waits for the privacy and storage consent result, then loads the
 * native scanner library, starts analytics and cloud housekeeping, and routes to an open-ad,
 * capture or main screen before finishing itself. start must run first, because it captures the
 * host activity and start time that every later step uses; PrivacyPolicyPresenter then calls back
 * into onResult. On consent the chain runs through NativeLibLoader into initAfterPermission,
 * postRouteWithDelay, routeToNextPage and finishStartup, while statistics and sync checks run on
 * background tasks alongside.
 */
package app.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.openad.OpenAdActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import account.UserConfigPrefs;
import ad.openad.OpenAdModel;
import analytics.AnalyticsManager;
import analytics.labels.AppLifecycleTracker;
import analytics.manager.ActivityStack;
import analytics.storage.Analytics;
import app.channel.ChannelUtils;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.cloudsync2.CloudRecoverHelper;
import app.config.AppConfig;
import app.help.HelpDocImporter;
import app.lock.AppLockHandler;
import app.privacy2.PrivacyHelper;
import app.settings2.AppSettings;
import app.melleno.AppStartupTask;
import app.model.ScanConfig;
import app.biz.BizLocator;
import listener.ConfigListener;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Task;
import bolts.Continuation;
import user.UserManager;

public class StartPagePresenterImpl extends BasePresenter<StartPageView> implements StartPagePresenter, PrivacyPolicyPresenter.ResultCallback{

    private boolean started = false;
    private Activity activity;
    /**
     * Set in start and compared in postRouteWithDelay to decide whether the launch screen still
     * needs a pause.
     */
    private long startTime = 0;
    private PrivacyPolicyPresenter storagePermissionRequester;
    private String intentAction;
    private Uri intentUri;
    private boolean externalLaunch;
    /**
     * Never filled in the code shown; it is passed as the extras whenever routing goes to the main
     * screen.
     */
    private Bundle extras = new Bundle();

    public StartPagePresenterImpl(StartPageView view) {
        super(view);
        // The requester reports the consent outcome back through this object's onResult.
        storagePermissionRequester = new PrivacyPolicyPresenter(this);
    }

    @Override
    public void setIntentData(String action, Uri uri) {
        this.intentAction = action;
        this.intentUri = uri;
        // 如果是通过外部Intent启动（非桌面图标），不需要等待
        this.externalLaunch = !Intent.ACTION_MAIN.equals(action) || uri != null;
    }

    private void proceedAfterDelay() {
        routeToNextPage();
    }



    private void initAfterPermission() {
        Analytics.init();
        HelpDocImporter.init(activity);
        // When 500 ms have already passed since start, routing begins synchronously here, before
        // the analytics calls below. Otherwise it is queued and runs after this method returns.
        postRouteWithDelay();
        AnalyticsManager.getInstance().init(activity);
        AppLifecycleTracker.trackFirstOpen(activity);
        // 数据埋点，统计部分功能的数据
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                reportStartStats();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
        // 处理自动同步应用设置
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return UserConfigPrefs.isNeedUploadCloudStatus();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // A failed or cancelled read is treated like false and falls into the disk-info
                // branch.
                if (!task.isCancelled() && !task.isFaulted() && task.getResult().booleanValue()) {
                    // The stored status defaults to 2 when unset. Any positive value maps to sync
                    // mode 1 and zero or below maps to 0, so an unset status enables mode 1.
                    int autoSyncSetting = UserConfigPrefs.getCloudSyncStatus(2);
                    CloudProjectDownloadPresenter.setSyncMode(activity, autoSyncSetting > 0 ? 1 : 0);
                    showCloudUpgrade();
                } else {
                    // Here the sync prompt appears only after disk info loads successfully; the
                    // failure and logged-out callbacks do nothing.
                    CloudProjectDownloadPresenter.refreshDiskInfo(activity, new CloudProjectDownloadPresenter.DiskInfoCallback() {
                        @Override
                        public void onSuccess(DiskInfo diskInfo) {
                            showCloudUpgrade();
                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onNotLogin() {

                        }
                    });
                }
                return null;
            }
        });
        CloudRecoverHelper.recoverCloudPackages(activity);
    }


    private void finishActivity() {
        activity.finish();
    }

    /**
     * Groups a count into analytics buckets: 3 gives "3", 7 gives "[6，10]" and 150 gives ">100",
     * and a negative count comes back as its own number. The labels use a full-width comma and are
     * sent verbatim, so editing them changes the reported values.
     */
    private String bucketCount(int count) {

        if (count <= 5) {
            return String.valueOf(count);
        } else if (count <= 10) {
            return "[6，10]";
        } else if (count <= 20) {
            return "[11，20]";
        } else if (count <= 30) {
            return "[21，30]";
        } else if (count <= 50) {
            return "[31，50]";
        } else if (count <= 100) {
            return "[51，100]";
        } else {
            return ">100";
        }
    }


    /**
     * 请求权限
     */
    private void requestPermissions() {
        // The anonymous listener overrides nothing, so each ConfigListener callback keeps the
        // interface's own behavior.
        AppConfig.setListener(activity, new ConfigListener() {
        });

    }


    /**
     * 启动结束
     */
    private void finishStartup() {
        // Background initialization and the VIP check are started before the activity finishes;
        // neither callback uses this activity.
        initBackgroundTasks();
        checkVipStatus();
        finishActivity();
    }

    /**
     * Only the three import and scan actions open the main screen with that action and URI. Any
     * other action, including ACTION_MAIN or null, opens capture with mode 0.
     */
    private static void routeToScreen(Context activity, String intentAction, Uri intentUri) {
        if ("com.ellevik.scannerhd.img_import".equals(intentAction) || "com.ellevik.scannerhd.pdf_import".equals(intentAction) || "com.ellevik.scannerhd.start_scan".equals(intentAction)) {
            MainActivity.startWithAction(activity, intentAction, intentUri, new Bundle());
        } else {
            CaptureActivity.startCapture(activity, 0);
        }
    }

    /**
     * This passes a null action, so a true result always opens capture rather than the main
     * screen. It needs no presenter instance.
     */
    public static void launchFromIntent(Context activity) {
        UserConfigPrefs.fetchDefaultStartPage(new UserConfigPrefs.SyncResultCallback() {
            @Override
            public void onResult(boolean loginSuccess) {
                if (loginSuccess) {
                    routeToScreen(activity, null, null);
                } else {
                    MainActivity.start(activity);
                }
            }
        });
    }

    /**
     * 延迟路由到下一个页面
     */
    private void postRouteWithDelay() {
        // For example, 200 ms after start a launcher launch waits a further 600 ms, while an
        // external launch continues through the UI-thread executor without waiting. At 700 ms
        // after start it routes at once. The wait is a fixed 600 ms, not the remainder of the 500
        // ms window.
        long durationMs = System.currentTimeMillis() - startTime;
        if (durationMs < 500) {
            // 外部Intent启动时不需要等待
            long waitMs = externalLaunch ? 0 : 600;
            Task<Void> task = Task.delay(waitMs);
            task.continueWith(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) {
                    proceedAfterDelay();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            proceedAfterDelay();
        }
    }

    private void routeToNextPage() {
        // When an open ad is due, the ad screen opens and startup finishes at once, skipping the
        // default-page lookup and the app lock.
        if (OpenAdModel.isNeedJumpOpenAd(activity)) {
            OpenAdActivity.launch(activity);
            finishStartup();
        } else {
            AppLockHandler.setLocked(true);
            // finishStartup is called inside this callback, so the activity stays open until the
            // default-page lookup answers.
            UserConfigPrefs.fetchDefaultStartPage(new UserConfigPrefs.SyncResultCallback() {
                @Override
                public void onResult(boolean loginSuccess) {
                    if (loginSuccess) {
                        routeToScreen(activity, intentAction, intentUri);
                    } else {
                        MainActivity.startWithAction(activity, intentAction, intentUri, extras);
                    }
                    finishStartup();
                }
            });

        }
    }


    private void reportStartStats() {
        try {
            // Any exception in this block, including a null end-time field, is caught below and
            // skips every event not yet sent.
            List<ScanConfig> scanConfigList = BizLocator.getDocDao().getAll();
            int totalCount = scanConfigList.size();
            // 平均页数
            int sumPage = 0;
            float mean;
            long localCount;
            int cloudCount;
            for (int i = 0; i < totalCount; i++) {
                ScanConfig scanConfig = scanConfigList.get(i);
                // A document's page count is the number of comma-separated entries in its end-time
                // field; for example, "a,b,c" counts as 3.
                String[] endTimes = scanConfig.getEndTime().split(",");
                sumPage += endTimes.length;
            }
            // With no documents this is 0 / 0.0f, which is NaN and becomes 0 when cast to int
            // below, so the average is reported as "0". With 10 pages over 4 documents it is 2.5,
            // truncated to 2.
            mean = sumPage / (totalCount * 1.0f);
            // 本地项目
            List<?> existScanConfigList = BizLocator.getDocDao().getPending();
            // The local count is all documents minus those returned by getPending.
            localCount = totalCount - existScanConfigList.size();
            // 云端项目
            String userId = UserManager.getInstance().getUserCode();
            // Counts the current user's cloud paths that have status 1.
            List<?> cloudExistScanConfigList = BizLocator.getUserBiz().findPathsByStatus(userId, 1);
            cloudCount = cloudExistScanConfigList.size();

            //存储统计数据
            HashMap<String, Object> valueMap = new HashMap<>(1);
            String valueTotal = bucketCount(totalCount);
            valueMap.put("value", valueTotal);
            Analytics.trackEvent("scannerHD_psc_project_Totalfiles_show", valueMap);

            HashMap<String, Object> valueMapLocal = new HashMap<>(1);
            String valueLocalTotal = bucketCount((int) localCount);
            valueMapLocal.put("value", valueLocalTotal);
            Analytics.trackEvent("scannerHD_psc_project_LocalTotalfiles_show", valueMapLocal);

            HashMap<String, Object> valueMapCloud = new HashMap<>(1);
            String valueCloudTotal = bucketCount(cloudCount);
            valueMapCloud.put("value", valueCloudTotal);
            Analytics.trackEvent("scannerHD_psc_project_CloudTotalfiles_show", valueMapCloud);

            HashMap<String, Object> valueMapMean = new HashMap<>(1);
            String valueMean = bucketCount((int) mean);
            valueMapMean.put("value", valueMean);
            Analytics.trackEvent("scannerHD_psc_project_Averagepages_show", valueMapMean);
            CloudProjectDownloadPresenter.refreshDiskInfo(activity, new CloudProjectDownloadPresenter.DiskInfoCallback() {
                @Override
                public void onSuccess(DiskInfo result) {
                    String diskUsed = result.getDisk_used();
                    try {
                        // A null or non-numeric value throws NumberFormatException, which is
                        // logged and drops only this one event.
                        long value = Long.parseLong(diskUsed);
                        // Integer division turns bytes into whole mebibytes; for example,
                        // 157286400 becomes 150 and is reported as "(100，200]". Anything under 1
                        // MiB gives 0.
                        long mod = value / 1024 / 1024;//M
                        String cloudUsed;
                        HashMap<String, Object> valueMapCloudUsage = new HashMap<>(1);
                        if (mod <= 0) {
                            cloudUsed = String.valueOf(0);
                        } else if (mod <= 50) {
                            cloudUsed = "(0，50]";
                        } else if (mod <= 100) {
                            cloudUsed = "(50，100]";
                        } else if (mod <= 200) {
                            cloudUsed = "(100，200]";
                        } else if (mod <= 250) {
                            cloudUsed = "(200，250]";
                        } else if (mod <= 300) {
                            cloudUsed = "(250，300]";
                        } else {
                            cloudUsed = ">300";
                        }
                        valueMapCloudUsage.put("value", cloudUsed);
                        Analytics.trackEvent("scannerHD_psc_project_Cloudusage_show", valueMapCloudUsage);
                    } catch (NumberFormatException e) {
                        Logger.error("StartPagePresenter", " disk used not long: ");
                    }
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onNotLogin() {

                }
            });
        } catch (Exception e) {
            Logger.error("StartPagePresenter", ":hx cbas upload error ");
        }
    }

    private void requestStoragePermission() {
        storagePermissionRequester.checkWithNet(activity);
    }

    private void showCloudUpgrade() {
        CloudProjectDownloadPresenter presenter = new CloudProjectDownloadPresenter(null);
        presenter.requestSync();
    }

    private void checkVipStatus() {
        VipManager mVipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                // Only non-VIP users on quality type 1 are moved; VIP users and other types are
                // left unchanged.
                if (!userVipInfo.isUserVip() && AppSettings.getScanQualityType() == 1) {
                    // 本地纠错1->2
                    AppSettings.setScanQualityType(2);
                }
            }

            @Override
            public void onVipLoadFailed() {

            }
        });
        mVipManager.refreshVipWithLoading();
    }

    private void initBackgroundTasks() {
        // 初始化AppStartupTask
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                new AppStartupTask().init();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        activity = view.getHostActivity();
        Logger.debug("StartPagePresenter", "requestStorage:requestPermission:get storage permission! 1111 time="+ System.currentTimeMillis());
        // 避免出现多个启动页同时存在的问题
        if (ActivityStack.getInstance().size() > 1 && Intent.ACTION_MAIN.equals(intentAction) && intentUri == null) {
            Logger.debug("StartPagePresenter", "start:start from desktop repeat!");
            view.getHostActivity().finish();
            return;
        }
        requestPermissions();
        requestStoragePermission();//请求存储权限
    }

    @Override
    public void detachView() {
        super.detachView();
    }


    @Override
    public void onResult(boolean success, boolean agree) {
        // On consent the library load is started first, with initAfterPermission as its callback.
        // NativeLibLoader runs that callback on the UI thread whether loading succeeded or failed,
        // and without waiting for scanner initialization. Crash reporting is set up after the load
        // is queued.
        if (success == true) {//同意
            PrivacyHelper.applyPrivacyConfig(BaseApplication.getInstance());
            NativeLibLoader.checkAndInitScanner(activity, new Runnable() {
                @Override
                public void run() {
                    initAfterPermission();
                }
            });
            CrashReport.initCrashReport(BaseApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
            CrashReport.setAppChannel(BaseApplication.getInstance(), ChannelUtils.getChannel(BaseApplication.getInstance()));
        } else {//拒绝
            try {
                // A true agree on a refusal means the user chose to leave: the activity finishes
                // and the process exits with status 0.
                if (agree) {//拒绝并退出
                    finishActivity();
                    System.exit(0);
                } else {//拒绝但可以使用权限外的功能
                    // A refusal without exit still opens the main screen with the original intent
                    // data, but it skips library loading, analytics and the routing chain.
                    HelpDocImporter.init(activity);//导入帮助文档
                    MainActivity.startWithAction(activity, intentAction, intentUri, extras);
                    finishActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
