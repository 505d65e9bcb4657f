/*
 * Hosts the app lock settings screen: launch starts it, onCreate creates an AppLockSwitchFragment,
 * builds an AppLockPresenterImpl around it and adds it to contentLayout, and finish adds an exit
 * animation.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import app.lock.AppLockPresenterImpl;

public class AppLockSwitchActivity extends BaseActivity {
    public static void launch(Context context) {
        ActivityLauncher.start(context, AppLockSwitchActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero means no enter animation; only the leaving screen animates out.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(8);

        AppLockSwitchFragment fragment = AppLockSwitchFragment.newInstance();
        // The presenter object is not stored in this activity.
        new AppLockPresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
