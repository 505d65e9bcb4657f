/*
 * Hosts one Pdf2ExcelFragment. start() opens the activity from any Context, and onCreate creates
 * the fragment, builds a HomePresenterImpl around it and adds the fragment into
 * R.id.contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.experience.pdf2excel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;
import app.home.HomePresenterImpl;
import app.file.FragmentUtils;

public class Pdf2ExcelActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, Pdf2ExcelActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is not kept here. The fragment's initContent calls presenter.start()
        // without a null check, so attachPresenter must have run before the fragment lays itself
        // out.
        Pdf2ExcelFragment fragment = Pdf2ExcelFragment.newInstance();
        new HomePresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every resume, not only on the first show.
        Analytics.trackEvent("scannerHD_psc_Removewatermark_ImportPDFpage_show", null);
    }
}
