/*
 * Hosts one ExperienceRemoveWatermarkFragment. start() opens the activity from a Context, and
 * onCreate creates the fragment, wraps it in a ContentPresenterImpl and adds it into
 * R.id.contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.experience.removewatermark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;
import app.content.ContentPresenterImpl;
import app.file.FragmentUtils;

public class ExperienceRemoveWatermarkActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, ExperienceRemoveWatermarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No reference to the presenter is kept. The fragment calls presenter.start() without a
        // null check during initContent, so attachPresenter must have supplied one by then.
        ExperienceRemoveWatermarkFragment fragment = ExperienceRemoveWatermarkFragment.newInstance();
        new ContentPresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged each time the activity resumes, including returns from other screens.
        Analytics.trackEvent("scannerHD_psc_Removewatermark_ImportPDFpage_show", null);

    }
}
