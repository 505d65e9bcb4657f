/*
 * Hosts the about screen: launch starts this activity, onCreate builds an AboutFragment, wires a
 * SettingPresenter to it and adds it to contentLayout, and finish plays an exit animation on
 * close.
 */
package com.ellevik.scannerhd.scanner.vp.setting.about;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import setting.SettingPresenter;

public class AboutActivity extends BaseActivity {
    public static void launch(Context context) {
        ActivityLauncher.start(context, AboutActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero means no enter animation, so only the leaving screen slides out.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(8);

        AboutFragment fragment = AboutFragment.newInstance();
        // The new presenter object is not stored in this activity.
        new SettingPresenter(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

}
