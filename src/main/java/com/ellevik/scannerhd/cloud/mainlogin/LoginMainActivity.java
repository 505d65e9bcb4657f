/*
 * Hosts the cloud login screen. start packs a tag and a source type into extras; onCreate reads
 * them back and builds a LoginMainFragment. It gives the tag to the fragment as arguments, wires a
 * LoginPresenterImpl to it with the source type, and adds it to contentLayout. Each time the page
 * resumes it sends two analytics events.
 */
package com.ellevik.scannerhd.cloud.mainlogin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import login3.LoginPresenterImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录主界面
 */

public class LoginMainActivity extends BaseActivity {

    /**
     * Source type from the "key_from_type" extra, or -1 when it is absent. It is read in onCreate
     * and reported as the page source in onResume.
     */
    private int fromType;

    public static void start(Context context, int tag , int fromType) {
        Bundle extra = new Bundle();
        extra.putInt("from_tag", tag);
        extra.putInt("key_from_type", fromType);
        ActivityLauncher.start(context, LoginMainActivity.class, extra);
    }

    /**
     * The exit animation is set after super.finish so that it replaces the default transition for
     * this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_in_keep, R.anim.out_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assignment comes right after super.onCreate and before the status bar color is set.
        immersiveMode = true;
        setStatusBarColor(this,getResources().getColor(R.color.bg_page_gray));
        setPageMode(View.GONE);
        LoginMainFragment loginMainFragment = LoginMainFragment.newInstance();
        int tag = getIntent().getIntExtra("from_tag", 0);
        fromType = getIntent().getIntExtra("key_from_type", -1);
        // This extra is false when absent. start does not put it, so only intents built elsewhere
        // can turn it on.
        boolean forbidGotoBind = getIntent().getBooleanExtra("param_forbid_goto_bind", false);
        // The fragment receives only the tag as its "from_tag" argument; the source type goes to
        // the presenter instead.
        LoginMainFragment.setFromTag(loginMainFragment, tag);
        new LoginPresenterImpl(loginMainFragment, forbidGotoBind, fromType);
        FragmentUtils.addFragment(getSupportFragmentManager(), loginMainFragment, R.id.contentLayout);
    }


    /**
     * Both events fire on every resume, including a return from another screen, not only on first
     * display.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap(
                "viewAppear",
                AnalyticsParams.getViewParams("cloudLogin"));
        Map<String,Object> map = new HashMap<>();
        map.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_loginPage", map);
    }
}
