package com.ellevik.scannerhd.scanner.vp.filter;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import filterpresenter.FilterPresenter;

import app.file.FragmentUtils;
import app.file.StatusBarUtils;

import analytics.storage.Analytics;
import analytics.labels.AnalyticsParams;

import logging.Logger;

public class FilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The colour is stored in statusBarColor and applied before super.onCreate runs.
        statusBarColor = R.color.prehandler_primary_color;
        StatusBarUtils.setStatusBarColor(this, statusBarColor);
        super.onCreate(savedInstanceState);
        FilterFragment filterFragment = FilterFragment.newInstance();
        Logger.info("FilterActivity", ".enter filter activity");
        // The presenter object is not kept here. The fragment's mPresenter is set only through
        // attachPresenter, so this must happen before the fragment is added.
        new FilterPresenter(filterFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), filterFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEvent(
                "viewAppear", AnalyticsParams.getViewParams("filter")
        );
    }
}
