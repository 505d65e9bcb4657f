/*
 * Activity that hosts the OCR doodle fragment. start packs the process type, source and default
 * menu as extras, and onCreate reads them back with defaults. onCreate then builds the presenter
 * around the fragment, gives the fragment its drawing params and adds it to the content layout.
 * Each resume logs a view event and, for a known menu value, a menu-specific event.
 */
package com.ellevik.scannerhd.scanner.vp.doodle;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import cn.hzw.doodle.DoodleParams;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.storage.Analytics;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import doodle.presenter.OcrDoodlePicPresenter;

public class OcrDoodlePicActivity extends UsePDDBaseActivity {
    private int defaultMenu;

    /**
     * These params are set on the fragment before it is added, so they are present when its
     * initContent runs.
     */
    private DoodleParams createDoodleParams() {//配置画图
        DoodleParams doodleParams = new DoodleParams();
        doodleParams.isFullScreen = true;
        doodleParams.minScale = 1f;//最小缩放比例
        doodleParams.maxScale = 3f;//最大的缩放比例
        doodleParams.paintUnitSize = 6;// 初始化大小，单位因子
        doodleParams.paintColor = Color.RED;
        // maxPaintCount goes to setmMaxPaintCount; going over it shows the count-over-max toast.
        doodleParams.maxPaintCount = 30;//最大步数
        doodleParams.singleSelect = false;
        return doodleParams;
    }

    /**
     * The extra keys here must match the ones read in onCreate.
     */
    public static void start(Activity activity, int processType, int fromActivity, int defaultMenu) {
        Bundle bundle = new Bundle();
        bundle.putInt("process_type", processType);
        bundle.putInt("from_activity", fromActivity);
        bundle.putInt("default_menu", defaultMenu);
        ActivityLauncher.start(activity, OcrDoodlePicActivity.class, bundle);
    }


    @Override
    public void finish() {
        super.finish();
        // Exits with a fade-out animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar fields are assigned before super.onCreate runs.
        transparentStatus = true;
        translucentStatusBar = true;
        statusBarColor = R.color.prehandler_primary_color;
        currentStatusColor = statusBarColor;
        super.onCreate(savedInstanceState);
        OcrDoodlePicFragment doodleFragment = OcrDoodlePicFragment.newInstance();
        // Missing extras fall back to process type 1, from-activity 0 and menu -1.
        int processType = getIntent().getIntExtra("process_type", 1);
        int fromActivity = getIntent().getIntExtra("from_activity", 0);
        defaultMenu = getIntent().getIntExtra("default_menu", -1);
        OcrDoodlePicFragment.setProcessType(doodleFragment, processType);
        // The presenter receives the fragment and the same three values; this activity does not
        // keep a reference to it.
        new OcrDoodlePicPresenter(doodleFragment, processType, fromActivity, defaultMenu);
        doodleFragment.setDoodleParams(createDoodleParams());
        FragmentUtils.addFragment(getSupportFragmentManager(), doodleFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("paint"));
        String eventLabel = null;
        // Menus 0, 1 and 2 map to the markup, watermark and sign labels; any other value,
        // including the default -1, logs only the view event.
        switch (defaultMenu) {
            case 0:
                eventLabel = "scannerHD_psc_markup";
                break;
            case 1:
                eventLabel = "scannerHD_psc_watermark";
                break;
            case 2:
                eventLabel = "scannerHD_psc_sign";
                break;
        }
        if (eventLabel != null) {
            Analytics.trackEvent(eventLabel, null);
        }
    }
}
