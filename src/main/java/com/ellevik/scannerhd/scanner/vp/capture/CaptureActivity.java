/*
 * Hosts the capture screen. The static start methods pack an origin type, folder id, capture id
 * and optional flags into a Bundle, and onCreate reads them back into fields before passing them
 * to a CapturePresenter bound to a newly added CaptureFragment. readIntentExtras must therefore
 * run before the presenter is built. While the activity is in front, the screen stays awake, and
 * each resume reports page-view and camera-start analytics.
 */
package com.ellevik.scannerhd.scanner.vp.capture;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import logging.Logger;
import app.capture2.CapturePresenter;
import analytics.storage.Analytics;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

public class CaptureActivity extends UsePDDBaseActivity {
    private CapturePresenter presenter;
    /**
     * These defaults survive only when the intent carries no extras; otherwise readIntentExtras
     * overwrites every one of them.
     */
    private String folderId = "";
    private int captureId = 0;
    private int defaultSetting = -1;
    /**
     * The default here is false, but readIntentExtras falls back to true when the key is absent.
     * Launches through startCapture, startCaptureById or startCaptureInFolderById therefore end up
     * with true.
     */
    private boolean deleteExistingOnSave = false;
    // 从哪个页面打开的,要做数据统计用
    private int fromType;

    // finish 的时候是否执行向下退出的动画效果
    private boolean animateOnFinish = false;

    /**
     * finish reads this flag, so it must be set before the activity finishes for the slide-down
     * exit to apply.
     */
    public void setAnimateOnFinish(boolean animateOnFinish) {
        this.animateOnFinish = animateOnFinish;
    }

    /**
     * An absent from_type becomes 0 and an absent default_setting stays -1; only startCaptureById
     * supplies default_setting.
     */
    private void readIntentExtras() {
        // 从 bundle 中获取扫描页面的请求方式
        Bundle bundle = super.getIntent().getExtras();
        if (bundle == null) {
            Logger.error("getBundleExtra bundle is null>error!");
        } else {
            // from type
            fromType = bundle.getInt("from_type");

            // from folder id
            folderId = bundle.getString("folder_id", "0");

            // capture id
            captureId = bundle.getInt("capture_id", 0);

            // default setting
            defaultSetting = bundle.getInt("default_setting", -1);

            // 保存时是否需要删除已存在的 pro 文件
            deleteExistingOnSave = bundle.getBoolean("need_delete_exist_pro_when_save", true);
        }
    }

    public static void startCapture(Context context, int fromType) {
        // Same as startCaptureInFolderById with folder "0" and capture id 0.
        startCaptureInFolder(context, fromType, "0");
    }

    /**
     * 指定拍摄模式
     */
    public static void startCaptureById(Context context, int fromType, int captureId,
                                        int defaultSettingFlag) {
        // The folder is fixed to "0". This launcher carries default_setting but no delete flag.
        Bundle args = new Bundle();
        args.putInt("from_type", fromType);
        args.putString("folder_id", "0");
        args.putInt("capture_id", captureId);
        args.putInt("default_setting", defaultSettingFlag);
        ActivityLauncher.start(context, CaptureActivity.class, args);
    }

    public static void startCaptureInFolder(Context context, int fromType, String folderId) {
        startCaptureInFolderById(context, fromType, folderId, 0);
    }

    public static void startCaptureInFolderById(Context context, int fromType, String folderId,
                                                int captureId) {
        Bundle args = new Bundle();
        args.putInt("from_type", fromType);
        args.putString("folder_id", folderId);
        args.putInt("capture_id", captureId);
        ActivityLauncher.start(context, CaptureActivity.class, args);
    }

    /**
     * @param deleteOnSave 保存时是否需要删除已存在的 pro 文件
     */
    public static void startCaptureWithDeleteOption(Context context, int fromType,
                                                    String folderId, int captureId, boolean deleteOnSave) {
        // This is the only launcher that sends the delete flag, so it is the only way to get
        // false.
        Bundle arguments = new Bundle();
        arguments.putInt("from_type", fromType);
        arguments.putString("folder_id", folderId);
        arguments.putInt("capture_id", captureId);
        arguments.putBoolean("need_delete_exist_pro_when_save", deleteOnSave);
        ActivityLauncher.start(context, CaptureActivity.class, arguments);
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish so it replaces the default exit
        // animation for this close.
        super.finish();
        if (animateOnFinish) {
            // 向下退出的动画效果
            overridePendingTransition(R.anim.out_in_keep, R.anim.out_to_bottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned before super.onCreate, so they already hold the
        // black translucent-bar settings during that call.
        translucentStatusBar = true;
        statusBarColor = currentStatusColor = R.color.black;
        super.onCreate(savedInstanceState);

        // This must come before the presenter is constructed, because the presenter receives the
        // field values as they are at that moment.
        readIntentExtras();

        setFullScreen();
        setPageMode(8);
        final CaptureFragment captureFragment = CaptureFragment.newInstance();

        checkPermission = true;
        presenter = new CapturePresenter(captureFragment, fromType, folderId, captureId, defaultSetting,
                deleteExistingOnSave);
        FragmentUtils.addFragment(getSupportFragmentManager(), captureFragment, R.id.contentLayout);
    }

    @Override
    protected void onPause() {
        // Keep-screen-on is cleared here and re-added in onResume, so the display can sleep only
        // while this activity is not in front.
        super.onPause();
        // 取消屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This runs on every resume, so returning from another screen reports again. The source
        // label comes from fromType and the mode label from captureId.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("capture"));

        // 扫描页启动
        Map<String, Object> map = new HashMap<>();
        map.put("source", ReportLabels.pageName(fromType));
        map.put("mode", ReportLabels.scanType(captureId));
        Analytics.trackEvent("scannerHD_psc_camera", map);
    }
}
