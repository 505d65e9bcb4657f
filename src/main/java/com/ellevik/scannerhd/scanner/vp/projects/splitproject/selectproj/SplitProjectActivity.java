/*
 * Hosts a list of one folder's projects for splitting. The static launchers put the folder id and
 * the caller's module code into the intent. onCreate reads them back, builds the fragment, gives
 * it and the module code to a SplitProjectPresenterImpl, has that presenter load the folder, and
 * then adds the fragment. Every resume reports a page event labelled with the caller.
 */
package com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectproj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import app.file.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

import split.SplitProjectPresenterImpl;

public class SplitProjectActivity extends BaseActivity {

    /**
     * Module code read from the intent, -1 when the extra is absent; kept so onResume can label
     * the analytics event.
     */
    private int fromType;

    public static void launch(Context activity, int fromModule) {
        // Uses folder id "0", the same value SplitProjectFragment.getFolderId returns when the
        // presenter has none.
        launchWithFolder(activity, "0", fromModule);
    }

    public static void launchWithFolder(Context activity, String folderId, int fromModule) {
        Intent intent = new Intent(activity, SplitProjectActivity.class);
        intent.putExtra("param_folder_id", folderId);
        intent.putExtra("key_from_type", fromModule);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplitProjectFragment splitProjectFragment = SplitProjectFragment.newInstance();
        fromType = getIntent().getIntExtra("key_from_type", -1);
        SplitProjectPresenterImpl splitPresenter = new SplitProjectPresenterImpl(splitProjectFragment, fromType);
        splitPresenter.loadProjects(getIntent().getStringExtra("param_folder_id"));
        FragmentUtils.addFragment(getSupportFragmentManager(), splitProjectFragment, R.id.contentLayout);
    }

    @Override protected void onResume() {
        super.onResume();
        Map<String, Object> map = new HashMap<>(1);
        // A missing extra leaves fromType at -1, and ReportLabels.pageName turns that value into
        // the source label.
        map.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_split", map);
    }
}
