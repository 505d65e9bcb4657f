/*
 * Hosts AddWatermarkFragment and ties it to a WaterMarkPresenter built from the launch extras. It
 * also sends an analytics event each time the screen resumes. start packs fromType and fromTag
 * into the intent, and onCreate reads them back.
 */
package com.ellevik.scannerhd.scanner.vp.addwatermark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.file.FragmentUtils;
import app.watermark.WaterMarkPresenter;

import java.util.HashMap;
import java.util.Map;

public class AddWatermarkActivity extends BaseActivity {

    private int fromType;

    /**
     * A null context makes this return without launching anything.
     */
    public static void start(Context context,int fromType, int fromTag) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_from_type", fromType);
        intent.putExtra("from_tag", fromTag);
        intent.setClass(context, AddWatermarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        translucentStatusBar = true;
        statusBarColor = R.color.transparent;
        super.onCreate(savedInstanceState);
        AddWatermarkFragment fragment = AddWatermarkFragment.newInstance();
        // Defaults: fromTag is 0 and fromType is -1 when the activity is started without these
        // extras.
        int fromTag = getIntent().getIntExtra("from_tag", 0);
        fromType = getIntent().getIntExtra("key_from_type", -1);
        new WaterMarkPresenter(fragment, fromTag);
        // The fragment is added into contentLayout, which the base activity's setup is expected to
        // provide.
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen records the event again, with
        // fromType mapped to a page label.
        Map<String, Object> param = new HashMap<>();
        param.put("comefrom", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_documentWatermark", param);
    }
}
