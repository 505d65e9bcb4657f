/*
 * Opens the equity detail screen at a chosen page. launch passes the page index as an Intent
 * extra. onCreate pairs a new EquityDetailFragment with an EquityDetailPresenter built from that
 * index and adds the fragment to the content layout. Each resume logs a show event.
 */
package com.ellevik.scannerhd.core.vp.equitydetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseActivity;

import analytics.storage.Analytics;
import app.equity.EquityDetailPresenter;
import app.file.FragmentUtils;

public class EquityDetailActivity extends BaseActivity {
    public static void launch(Context context, int defaultIndex) {
        Intent intent = new Intent(context, EquityDetailActivity.class);
        intent.putExtra("defaultIndex", defaultIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EquityDetailFragment equityDetailFragment = EquityDetailFragment.newInstance();
        // When the extra is missing, the index falls back to 0. The presenter is built before the
        // fragment is added because the fragment reads it while building its views.
        new EquityDetailPresenter(equityDetailFragment, getIntent().getIntExtra("defaultIndex", 0));
        FragmentUtils.addFragment(getSupportFragmentManager(), equityDetailFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEvent("scannerHD_psc_NewVIP_EquityDetails_show", null);
    }
}
