/*
 * Hosts CloudServicesFragment as its own screen and reports where the screen was opened from.
 * launch stores the caller's fromType in the intent extras and onCreate reads it back. onCreate
 * then builds the fragment, hands it to a new CloudSettingsPresenterImpl and adds it to the
 * content layout. Each onResume sends an analytics event tagged with that source.
 */
package com.ellevik.scannerhd.cloud.cloudservices;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.cloudsettings.CloudSettingsPresenterImpl;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import java.util.HashMap;

public class CloudServicesActivity extends BaseActivity {

    private CloudServicesFragment fragment;
    private int fromType;

    public static void launch(Context context, int fromType) {

        Bundle bundle = new Bundle();
        bundle.putInt("key_from_type", fromType);
        ActivityLauncher.start(
                context,
                CloudServicesActivity.class,
                bundle);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a cloud sync is running, so the screen cannot be left mid-sync.
        // isAutoSyncOn reports false until the fragment has created its sync helper.
        if (fragment.isAutoSyncOn()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setPageMode(8);

        fromType = getIntent().getExtras().getInt("key_from_type");

        fragment = CloudServicesFragment.newInstance();

        new CloudSettingsPresenterImpl(fragment);

        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        HashMap<String, Object> reportMap = new HashMap<>();

        reportMap.put("source", ReportLabels.pageName(fromType));

        Analytics.trackEvent("scannerHD_psc_cloudManager", reportMap);
    }
}
