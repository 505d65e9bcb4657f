/*
 * Shows a web page inside a BrowserFragment, driven by values packed into intent extras by the
 * static launch helpers. onCreate reads the extras before calling super.onCreate, so the title
 * colour is already in the inherited status-bar fields at that point. It then hands the load
 * parameters to a new fragment and adds it to contentLayout. onNewIntent re-reads the extras and
 * reloads the existing fragment. One static LifecycleListener, shared by every instance, is told
 * about each resume and about the finish, and is then cleared.
 */
package com.ellevik.scannerhd.scanner.vp.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock.CheckLockAfterLaunchActivity;

import util.ActivityHelper;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import logging.Logger;

public class BrowserActivity extends CheckLockAfterLaunchActivity
{
    String title;
    String url;
    /**
     * A value of 0 means no colour was passed; only positive ids are applied.
     */
    int titleColorId;
    boolean checkInviteCode = false;
    String viewAppearBuryPoint;
    private BrowserFragment fragment;
    /**
     * Static, so each launchWithOptions call replaces the listener of any earlier browser still
     * open, including with null.
     */
    private static LifecycleListener lifecycleListener;

    public interface LifecycleListener
    {
        /**
         * 在onResume后触发此回调
         */
        void onResume2();
        /**
         * 在finish后调用此回调
         */
        void onFinish();
    }

    /**
     * With no extras, every field keeps its current value; missing keys fall back to the defaults
     * given here.
     */
    private void readIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            title = bundle.getString("browser_title_key", null);
            url = bundle.getString("browser_url_key", null);
            titleColorId = bundle.getInt("browser_title_color_id", 0);
            checkInviteCode = bundle.getBoolean("browser_check_invite_code", false);
            viewAppearBuryPoint = bundle.getString("browser_view_appear_bury_point", "");
            translucentStatusBar = bundle.getBoolean("invade_status_bar");
        }
    }

    public static void launch(Context context, String title, String url) {
        launchWithOptions(context, title, url, false, 0, false,"", null);
    }

    public static void launchWithOptions(Context context, final String title, final String url, boolean checkInviteCode, int titleColorId, boolean translucentStatusBar, String viewAppearBuryPoint, LifecycleListener listener) {
        // An empty URL starts nothing and leaves the previous listener in place.
        if (TextUtils.isEmpty(url)) return;
        lifecycleListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("browser_title_key", title);
        bundle.putString("browser_url_key", url);
        bundle.putInt("browser_title_color_id", titleColorId);
        bundle.putBoolean("browser_check_invite_code", checkInviteCode);
        bundle.putString("browser_view_appear_bury_point", viewAppearBuryPoint);
        bundle.putBoolean("invade_status_bar", translucentStatusBar);

        ActivityLauncher.start(context, BrowserActivity.class, bundle);
    }

    private void loadPageOrFinish() {
        if (!TextUtils.isEmpty(url)) {
            if (titleColorId > 0) {
                statusBarColor = titleColorId;
                currentStatusColor = titleColorId;
                fragment.setTitleBarStyle(true, statusBarColor);
            }
            // The fragment's title bar is shown unless the page draws under a translucent status
            // bar.
            fragment.setLoadParams(title, url, checkInviteCode, viewAppearBuryPoint, !translucentStatusBar);
        } else {
            Logger.error("onCreate:params is null>error!");
            // The fragment was already created in onCreate and is still added afterwards; finish
            // only ends the activity.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_to_right);
        // Because the listener is nulled afterwards, a second finish call does not notify it
        // again.
        if (lifecycleListener != null) {
            lifecycleListener.onFinish();
        }
        lifecycleListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the colour fields are set before the base class
        // runs its own setup.
        readIntentExtras(getIntent());
        if (titleColorId > 0) {
            statusBarColor = titleColorId;
            currentStatusColor = titleColorId;
        }
        super.onCreate(savedInstanceState);

        fragment = BrowserFragment.newInstance();
        // Parameters must reach the fragment before it is added, because its initContent loads the
        // URL it already holds.
        loadPageOrFinish();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
        ActivityHelper.register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment was built from the old intent, so new values are pushed into it and the
        // page is loaded again.
        readIntentExtras(intent);
        if (fragment != null) {
            loadPageOrFinish();
            fragment.reloadPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume2();
        }

        // The launch helper passes "" by default, so the viewAppear event is only sent when a
        // caller supplies a value.
        if (!TextUtils.isEmpty(viewAppearBuryPoint)) {
            AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams(viewAppearBuryPoint));
        }
    }
}
