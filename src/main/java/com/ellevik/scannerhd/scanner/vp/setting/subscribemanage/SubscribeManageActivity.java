/*
 * Opens the subscription management screen. start launches it with an explicit intent from any
 * Context. onCreate creates a SubscribeManageFragment, hands it a CloudSyncPresenterImpl and adds
 * it into contentLayout, and onResume logs a page-show analytics event.
 */
package com.ellevik.scannerhd.scanner.vp.setting.subscribemanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;
import app.cloudsync.CloudSyncPresenterImpl;
import app.file.FragmentUtils;

public class SubscribeManageActivity extends BaseActivity {

    /**
     * The intent carries only the target class, so no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SubscribeManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubscribeManageFragment subscribeManageFragment = SubscribeManageFragment.newInstance();
        // The result is not kept here. The fragment gets its presenter only through attachPresenter
        // and calls start() on it without a null check.
        new CloudSyncPresenterImpl(subscribeManageFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), subscribeManageFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is sent on every resume, not only on creation, so coming back to the screen counts
        // again.
        Analytics.trackEvent("scannerHD_psc_me_Subscriptionpage_show", null);
    }
}
