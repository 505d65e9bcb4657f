/*
 * Opens the scan-quality settings screen: onCreate creates a ScanQualityFragment, builds a
 * CalibrationPresenterImpl around it and adds the fragment into contentLayout, while finish plays
 * the slide-out-to-right exit animation.
 */
package com.ellevik.scannerhd.scanner.vp.setting.scanquality;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.FragmentUtils;
import ui.calibrate.CalibrationPresenterImpl;

public class ScanQualityActivity extends BaseActivity {
    private ScanQualityFragment scanQualityFragment;
    private CalibrationPresenterImpl presenter;

    @Override
    public void finish() {
        super.finish();
        // The first argument 0 gives the screen being returned to no enter animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scanQualityFragment = ScanQualityFragment.newInstance();
        presenter = new CalibrationPresenterImpl(scanQualityFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), scanQualityFragment, R.id.contentLayout);
    }

}
