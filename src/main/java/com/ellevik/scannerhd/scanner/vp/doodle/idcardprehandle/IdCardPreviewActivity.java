/*
 * Opens the ID-card editing screen: it hosts a preview fragment, configures the doodle canvas, and
 * logs a "paint" view event on each resume. In onCreate, processType and fromActivity are read
 * from the launch intent. processType is copied into the fragment's arguments. Both values go to a
 * DoodlePicPresenter built around the fragment, and the fragment is then added to contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.doodle.idcardprehandle;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import cn.hzw.doodle.DoodleParams;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import doodle.DoodlePicPresenter;

public class IdCardPreviewActivity extends UsePDDBaseActivity {
    /**
     * processType travels as "process_type" and fromActivity as "from_activity"; onCreate reads them back,
     * falling back to 1 and 0 when missing.
     */
    public static void start(Activity activity, int processType, int fromActivity) {
        Bundle bundle = new Bundle();
        bundle.putInt("process_type", processType);
        bundle.putInt("from_activity", fromActivity);
        ActivityLauncher.start(activity, IdCardPreviewActivity.class, bundle);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These status-bar flags and colours are set before super.onCreate, so they are already in
        // place when the base activity's onCreate runs.
        transparentStatus = true;
        translucentStatusBar = true;
        currentStatusColor = statusBarColor = R.color.prehandler_primary_color;
        super.onCreate(savedInstanceState);

        IdCardPreviewFragment fragment = IdCardPreviewFragment.newInstance();
        int processType = getIntent().getIntExtra("process_type", 1);
        int fromActivity = getIntent().getIntExtra("from_activity", 0);
        IdCardPreviewFragment.setProcessType(fragment, processType);
        // The presenter is given the fragment but is not stored here; the fragment keeps its own
        // presenter reference through attachPresenter.
        new DoodlePicPresenter(fragment, processType, fromActivity);
        fragment.setDoodleParams(createDoodleParams());
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("paint"));
    }

    /**
     * A red brush of unit size 6, zoom limited to the range 1x to 3x, multi-selection off and a
     * maxPaintCount of 30.
     */
    private DoodleParams createDoodleParams() {
        DoodleParams params = new DoodleParams();
        params.isFullScreen = true;
        params.paintUnitSize = 6f;
        params.paintColor = Color.RED;
        params.singleSelect = false;
        params.maxScale = 3f;
        params.minScale = 1f;
        params.maxPaintCount = 30;
        return params;
    }
}
