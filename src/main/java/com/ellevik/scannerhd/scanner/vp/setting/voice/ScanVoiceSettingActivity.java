/*
 * Opens the scan-sound settings screen with a slide-out-to-right exit. onCreate sets page mode 8,
 * creates a ScanVoiceSettingFragment, builds a VoicePresenterImpl around it without keeping the
 * reference, and adds the fragment into contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.setting.voice;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import ui.voice.VoicePresenterImpl;

public class ScanVoiceSettingActivity extends BaseActivity {

    public static void start(Context context) {
        ActivityLauncher.start(context, ScanVoiceSettingActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // The first argument 0 gives the screen being returned to no enter animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(8);
        ScanVoiceSettingFragment scanVoiceSettingFragment = ScanVoiceSettingFragment.newInstance();
        new VoicePresenterImpl(scanVoiceSettingFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), scanVoiceSettingFragment, R.id.contentLayout);
    }
}
