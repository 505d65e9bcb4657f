/*
 * Opens a merge page that hosts MergeProjectFragment in contentLayout, wired to a
 * LayoutItemPresenterImpl built with the caller's source type and the folder id from the launching
 * intent. start opens the root folder "0", while startWithFolder lets a page open a child folder
 * as a new page on top. Each resume reports a merge analytics event tagged with the page name for
 * the stored source type.
 */
package com.ellevik.scannerhd.scanner.vp.projects.mergeproject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.labels.ReportLabels;

import app.list.LayoutItemPresenterImpl;

import analytics.storage.Analytics;

import app.file.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 合并页面
 */
public class MergeProjectActivity extends BaseActivity {
    /**
     * Read from key_from_type in onCreate and set to -1 when the extra is absent; onResume relies
     * on onCreate having run first.
     */
    private int fromType;

    public static void start(Context context, int fromType) {
        // The root level uses folder id "0", the same id MergeProjectFragment.getFolderId returns.
        MergeProjectActivity.startWithFolder(context, "0", fromType);
    }

    public static void startWithFolder(Context context, String folderId, int fromType) {
        Intent intent = new Intent(context, MergeProjectActivity.class);
        // These extra keys must match the ones onCreate reads back.
        intent.putExtra("param_folder_id", folderId);
        intent.putExtra("key_from_type", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MergeProjectFragment fragment = MergeProjectFragment.newInstance();
        // Read before the presenter is built because its constructor takes it.
        fromType = getIntent().getIntExtra("key_from_type", -1);
        // The folder id may be null if the intent lacks param_folder_id.
        new LayoutItemPresenterImpl(fragment, fromType).setParentId(getIntent().getStringExtra("param_folder_id"));
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> params = new HashMap<>(1);
        // The map is sized for its single entry, and the label comes from the stored type, so -1
        // is passed through when the extra was missing.
        params.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_merge", params);
    }
}
