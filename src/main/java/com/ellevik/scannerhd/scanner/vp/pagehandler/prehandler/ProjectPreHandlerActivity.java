/*
 * Opens the pre-processing screen for a project's pages. The static start methods pack an origin
 * tag, origin type, starting position, folder id, capture mode and a delete-on-save flag into a
 * Bundle and launch this activity through ActivityLauncher. onCreate reads those extras back and
 * builds a ProjectPreHandlerFragment. It binds an EditPresenter to that fragment, copies the
 * paging arguments into it and adds it to contentLayout. onNewIntent reuses the existing fragment
 * rather than rebuilding it, and onResume reports analytics tagged with the stored origin type.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.PageHandlerFragment;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import app.editor.filter.EditPresenter;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 预处理页Activity
 */

public class ProjectPreHandlerActivity extends UsePDDBaseActivity {

    /**
     * Kept as a field because onResume reads it on every resume to label the analytics source; it
     * is -1 when the launching intent carried no type.
     */
    private int fromType;

    /**
     * Held so onNewIntent can update the same fragment that onCreate added; it is null until
     * onCreate runs.
     */
    private PageHandlerFragment pageFragment;

    public static void start(Context context, int fromTag, int fromType, int defaultPosition, String folderId) {
        // The plain start uses capture mode 0 and does not ask for the existing project to be
        // deleted on save.
        startWithOptions(context, fromTag, fromType, defaultPosition, folderId, 0, false);
    }

    public static void startWithDeleteFlag(
            Context context, int fromTag, int fromType, int defaultPosition, String folderId, boolean deleteCurrentProject
    ) {
        startWithOptions(context, fromTag, fromType, defaultPosition, folderId, 0, deleteCurrentProject);
    }

    public static void startWithCaptureMode(
            Context context, int fromTag, int fromType, int defaultPosition, String folderId, int captureMode
    ) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_tag", fromTag);
        bundle.putInt("default_position", defaultPosition);
        bundle.putInt("key_from_type", fromType);
        bundle.putString("key_folderId", folderId);
        bundle.putInt("key_capture_mode", captureMode);
        // Unlike startWithOptions, this variant always sets the delete-on-save flag to true,
        // whatever the caller's other options.
        bundle.putBoolean("need_delete_exist_pro_when_save", true);
        ActivityLauncher.start(context, ProjectPreHandlerActivity.class, bundle);
    }

    public static void startWithOptions(
            Context context, int fromTag, int fromType, int defaultPosition, String folderId, int captureMode,
            boolean deleteCurrentProject
    ) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_tag", fromTag);
        bundle.putInt("default_position", defaultPosition);
        bundle.putInt("key_from_type", fromType);
        bundle.putString("key_folderId", folderId);
        bundle.putInt("key_capture_mode", captureMode);
        bundle.putBoolean("need_delete_exist_pro_when_save", deleteCurrentProject);
        ActivityLauncher.start(context, ProjectPreHandlerActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.transparent;
        translucentStatusBar = true;
        currentStatusColor = R.color.white;
        super.onCreate(savedInstanceState);

        setPageMode(8);
        pageFragment = ProjectPreHandlerFragment.newInstance();
        // Absent int extras fall back to -1, and an absent folder id gives null.
        int fromTag = getIntent().getIntExtra("from_tag", -1);
        fromType = getIntent().getIntExtra("key_from_type", -1);
        int defaultPosition = getIntent().getIntExtra("default_position", -1);
        String folderId = getIntent().getStringExtra("key_folderId");
        int captureMode = getIntent().getIntExtra("key_capture_mode", -1);
        // The default here is true, so an intent built without this extra still deletes the
        // existing project on save.
        boolean needDeleteExistProWhenSave = getIntent().getBooleanExtra("need_delete_exist_pro_when_save", true);
        // The presenter is only a local here; the activity keeps no reference to it after this
        // method.
        EditPresenter presenter = new EditPresenter(pageFragment, 0, folderId, needDeleteExistProWhenSave, fromTag);
        presenter.setEntryType(captureMode);
        // The capture mode goes both to the presenter's entry type and into the fragment
        // arguments.
        PageHandlerFragment.putPageArguments(pageFragment, 0, fromTag, defaultPosition, folderId, captureMode);

        FragmentUtils.addFragment(getSupportFragmentManager(), pageFragment, R.id.contentLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the new position and origin tag are taken from the new intent; its folder id,
        // capture mode and delete flag are ignored.
        int defaultPosition = intent.getIntExtra("default_position", -1);
        int newFromTag = intent.getIntExtra("from_tag", -1);
        if (pageFragment != null) {
            pageFragment.setCurrentPosition(defaultPosition);
            pageFragment.setFromSource(newFromTag);
            pageFragment.onNewIntentFromSource(newFromTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends two reports: a generic view-appear event for the preEdit page and a
        // tracked edit event whose source is derived from fromType.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("preEdit"));
        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_edit", params);
    }
}
