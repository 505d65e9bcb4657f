/*
 * Hosts the scan settings page: it creates ScanSettingFragment, hands it to a new settings
 * presenter, adds it to the content layout, and slides out to the right when closed.
 */
package com.ellevik.scannerhd.scanner.vp.setting.scannsetting;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import app.settings.ScanSettingsPresenterImpl;

/**
 * @description 扫描设置
 */
public class ScanSettingActivity extends BaseActivity {

    public static void launch(Context ctx){
        ActivityLauncher.start(ctx, ScanSettingActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after finish, so the page slides right and the screen beneath
        // gets no enter animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(8);
        ScanSettingFragment fragment = ScanSettingFragment.newInstance();
        new ScanSettingsPresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
