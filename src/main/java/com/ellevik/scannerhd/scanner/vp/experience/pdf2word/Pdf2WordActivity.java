/*
 * Hosts one Pdf2WordFragment. start() opens the activity from any Context, and onCreate creates
 * the fragment, builds an ImportPresenterImpl around it and adds the fragment into
 * R.id.contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.experience.pdf2word;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;
import app.pdf.importmvp.ImportPresenterImpl;
import app.file.FragmentUtils;

public class Pdf2WordActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, Pdf2WordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is not stored here. The fragment calls presenter.start() in initContent
        // with no null check, so attachPresenter must have set it before the fragment is laid out.
        Pdf2WordFragment fragment = Pdf2WordFragment.newInstance();
        new ImportPresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not just the first time the screen appears.
        Analytics.trackEvent("scannerHD_psc_Removewatermark_ImportPDFpage_show", null);
    }
}
