/*
 * Hosts the smart recognition screen. It colours the status bar, builds a SmartRecognizeFragment
 * and a RecognizeSource for it, mounts the fragment, and reports each page view to analytics.
 */
package com.ellevik.scannerhd.scanner.vp.smartrecognize;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import dc.FragmentUtils;
import dc.StatusBarUtils;

import me.Analytics;
import me.AnalyticsParams;

import wh.RecognizeSource;

public class SmartRecognizeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The colour is applied before super.onCreate, and the same value is stored in the
        // inherited statusBarColor field.
        StatusBarUtils.setStatusBarColor(this, statusBarColor = R.color.prehandler_primary_color);
        super.onCreate(savedInstanceState);
        SmartRecognizeFragment fragment = SmartRecognizeFragment.newInstance();
        // The RecognizeSource is built from the fragment and the intent's "from_tag" extra, which
        // falls back to 0 when absent; the object itself is not kept here.
        new RecognizeSource(fragment,getIntent().getIntExtra("from_tag", 0));
        FragmentUtils.addFragment(getHostFragmentManager(), fragment,R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so returning from another screen counts as a new "recognition"
        // view.
        Analytics.trackEvent("viewAppear", AnalyticsParams.ofPage("recognition"));
    }
}
