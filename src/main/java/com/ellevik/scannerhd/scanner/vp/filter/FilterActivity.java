/*
 * Hosts the filter screen. It sets the status bar colour, then either reuses the fragment the
 * framework restored into the content container or creates a new one. It attaches a
 * FilterPresenter to that fragment and logs a page-view analytics event on each resume.
 */
package com.ellevik.scannerhd.scanner.vp.filter;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import filterpresenter.FilterPresenter;

import util.FragmentUtils;
import util.StatusBarUtils;

import analytics.Analytics;
import analytics.AnalyticsParams;

import log.AppLog;

public class FilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.prehandler_primary_color;
        StatusBarUtils.setColor(this, statusBarColor);
        super.onCreate(savedInstanceState);
        // The restored fragment is looked up only when there is saved state, so a first launch
        // always builds a fresh fragment.
        FilterFragment filterFragment = savedInstanceState != null
                ? (FilterFragment) fragmentManager().findFragmentById(R.id.contentLayout) : null;
        boolean restored = filterFragment != null;
        if (!restored) filterFragment = FilterFragment.newInstance();
        AppLog.info("FilterActivity", ".enter filter activity");
        // A presenter is attached on every create, restored or not. The new object is not stored
        // here, so it lives on only through references its constructor hands out.
        new FilterPresenter(filterFragment);
        // Only a newly created fragment is added, because a restored one already sits in the
        // container and adding it again would put two in it.
        if (!restored) FragmentUtils.addFragment(fragmentManager(), filterFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEventWithParams(
                "viewAppear", AnalyticsParams.forPage("filter")
        );
    }
}
