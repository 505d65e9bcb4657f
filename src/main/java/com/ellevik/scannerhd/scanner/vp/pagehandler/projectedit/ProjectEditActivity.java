/*
 * Hosts the project page screen in a ProjectEditFragment built from the launch extras, and reports
 * view analytics each time it resumes. The two start methods pack the folder id and source type
 * into a Bundle; startWithEdit also passes a flag that ends up in the fragment's arguments.
 * onCreate reads these extras back, optionally posts a CloseEvent, configures the status bar
 * fields, then adds the fragment with an EditPresenter for the same project.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.PageHandlerFragment;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import org.greenrobot.eventbus.EventBus;
import app.wrapper.CloseEvent;
import logging.Logger;
import app.editor.filter.EditPresenter;
import analytics.storage.Analytics;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

public class ProjectEditActivity extends UsePDDBaseActivity {
    private int fromType;

    /**
     * Opens the project page for folderId. fromType labels the analytics, and 3 first closes the
     * open page editor (CloseEvent); it reads as -1 when the extra is missing.
     */
    public static void startFromFolder(Context context, int fromType, String folderId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_folderId", folderId);
        bundle.putInt("key_from_type", fromType);
        ActivityLauncher.start(context, ProjectEditActivity.class, bundle);
    }

    /**
     * Same extras as startFromFolder plus default_open_edit, which onCreate copies into the
     * fragment arguments.
     */
    public static void startWithEdit(Context context, int fromType, String folderId, boolean openNow) {
        Bundle bundle = new Bundle();
        bundle.putString("key_folderId", folderId);
        bundle.putInt("key_from_type", fromType);
        bundle.putBoolean("default_open_edit", openNow);
        ActivityLauncher.start(context, ProjectEditActivity.class, bundle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("test", ": send close");
        fromType = getIntent().getIntExtra("key_from_type", -1);
        if (fromType == 3) {
            EventBus.getDefault().post(new CloseEvent());
        }
        // Status bar fields are assigned before super.onCreate, so they are already set when the
        // base onCreate runs.
        statusBarColor = R.color.transparent;
        currentStatusColor = R.color.white;
        translucentStatusBar = true;
        super.onCreate(savedInstanceState);
        Logger.info("track onCreate");
        setPageMode(8);
        ProjectEditFragment projectEdit = ProjectEditFragment.newInstance();
        String projectId = getIntent().getStringExtra("key_folderId");
        PageHandlerFragment.putPageArguments(projectEdit, 1, -1, 0, projectId, -1);
        // Copies default_open_edit (false when the extra is missing) into the arguments after
        // putPageArguments has run on the fragment.
        projectEdit.getArguments().putBoolean("default_open_edit", getIntent().getBooleanExtra("default_open_edit", false));
        new EditPresenter(projectEdit, 1, projectId, false, -1);
        FragmentUtils.addFragment(getSupportFragmentManager(), projectEdit, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so each return to this screen sends
        // these events again. The source label is derived from the fromType read in onCreate.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("fileDetail"));
        Map<String, Object> params = new HashMap<>(1);
        params.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_detail", params);
        if (fromType == 47) {
            Analytics.trackEvent("scannerHD_psc_Removewatermark_RewatermarkFnish_show", null);
        }
    }
}
