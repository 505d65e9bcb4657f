/*
 * Hosts the new-signature screen. It forces landscape, creates the add-signature fragment, builds
 * a presenter around that fragment and adds the fragment to the content layout. It also reports a
 * page-view analytics event on each resume.
 */
package com.ellevik.scannerhd.scanner.vp.signature.add;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import addsignature.AddSignaturePresenterImpl;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import analytics.labels.AnalyticsParams;
import analytics.labels.AnalysisManager;

/**
 * <p>
 * 新增签名的页面
 */
public class AddSignatureActivity extends BaseActivity {

    private AddSignaturePresenterImpl presenter;

    /**
     * Opens this screen from any context through the shared launcher, with no extras passed.
     */
    public static void start(Context context) {
        ActivityLauncher.start(context, AddSignatureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before super.onCreate runs, and only when the activity is not
        // already landscape, so an activity already in landscape is not asked to change again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setPageMode(8);

        AddSignatureFragment addSignatureFragment = AddSignatureFragment.newInstance();
        // The presenter is kept here and given the fragment. The fragment's own presenter field is
        // filled only through attachPresenter.
        presenter = new AddSignaturePresenterImpl(addSignatureFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), addSignatureFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("newSignature"));
    }
}
