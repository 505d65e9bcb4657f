/*
 * Hosts the watermark-removal screen. The three launchers differ only in what the intent carries:
 * nothing, an experience flag, or a data Uri. onCreate sets the status-bar fields, runs
 * super.onCreate, and reads the flag (false when absent) and the Uri (null when absent). It gives
 * both, with a new RemoveWatermarkFragment, to a WatermarkPresenterImpl and then adds the
 * fragment. Every resume reports a loading-show event.
 */
package com.ellevik.scannerhd.scanner.vp.removewatermark;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.zenvivo.zenrofen.R;

import analytics.storage.Analytics;

import app.file.FragmentUtils;
import app.watermark2.WatermarkPresenterImpl;

public class RemoveWatermarkActivity extends BaseActivity {

    public static void launch(Context activity) {
        Intent intent = new Intent(activity, RemoveWatermarkActivity.class);
        activity.startActivity(intent);
    }

    public static void launchWithExperience(Context activity) {
        Intent intent = new Intent(activity, RemoveWatermarkActivity.class);
        intent.putExtra("key_is_experience_remove_watermark", true);
        activity.startActivity(intent);
    }

    public static void launchWithUri(Context activity, Uri uri) {
        Intent intent = new Intent(activity, RemoveWatermarkActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // These inherited fields are assigned before super.onCreate so they are already set when
        // the base class's onCreate runs.
        translucentStatusBar = true;
        statusBarColor = R.color.transparent;
        currentStatusColor = R.color.white;
        super.onCreate(savedInstanceState);
        boolean isExperience =
                getIntent().getBooleanExtra("key_is_experience_remove_watermark", false);
        Uri uri = getIntent().getData();
        RemoveWatermarkFragment removeWatermarkFragment = RemoveWatermarkFragment.newInstance();
        // The presenter is not kept in a field here. The fragment must receive it through
        // attachPresenter before initContent calls presenter.start().
        new WatermarkPresenterImpl(removeWatermarkFragment, isExperience, uri);
        // The container id comes from the scanner module's R, because the R imported in this file
        // is the one used for the colours above.
        FragmentUtils.addFragment(getSupportFragmentManager(), removeWatermarkFragment,
                com.ellevik.scannerhd.scanner.R.id.contentLayout);
    }

    @Override protected void onResume() {
        super.onResume();
        Analytics.trackEvent("scannerHD_psc_Removewatermark_RewatermarkLoading_show", null);
    }
}
