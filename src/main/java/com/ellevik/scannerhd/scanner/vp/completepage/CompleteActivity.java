/*
 * Shows the completion page for a scanned project. startProjectEdit first resets scanning state:
 * it clears pre-edit data, drops the progress listener and posts close and flag events. It then
 * loads the project asynchronously and, once its detail arrives, launches this activity with the
 * project id, entry type and capture mode. onCreate reads those extras, builds the fragment and a
 * CompletePresenterImpl from them, and adds the fragment; onNewIntent passes a new ocr_type to the
 * fragment, and onResume reports page-view analytics.
 */
package com.ellevik.scannerhd.scanner.vp.completepage;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import app.export.ProjectRepository;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import app.docs.callback.DocDetailListener;
import app.wrapper.CloseCapturePageEvent;
import app.wrapper.TaggedFlags;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class CompleteActivity extends UsePDDBaseActivity {
    private static final String TAG = "CompleteActivity";
    private CompleteFragment fragment;
    /**
     * Entry type read from the launching intent. It stays -1 when the extra is absent and is
     * reported as the analytics source on every resume.
     */
    private int fromType = -1;


    private static void resetScannerState(Context context) {
        ProjectRepository.getInstance().clearPreEditProject(5,context);
        ProjectRepository.getInstance().setProgressListener(null);
        EventBus.getDefault().post(new CloseCapturePageEvent());
        EventBus.getDefault().post(new TaggedFlags(true));
    }

    public static void startProjectEdit(final Context context, final int selectedOcrPos, final String projectId, final int fromType, final int ocrType, final String parentFolderName) {
        // The reset runs before the load, so the old state is cleared even if no detail ever
        // arrives.
        resetScannerState(context);

        ProjectRepository.getInstance().loadProjectDetail(context, projectId, true, new DocDetailListener() {

            @Override
            public void onDocName(String name) {
                Logger.logWithTag(TAG, "get scanner doc detail failed error:." + name);
            }

            @Override
            public void onDocDetail(ProjectDocDetail detail) {
                // Opens the complete page for the loaded project; fromType is the entry it came from.
                Bundle bundle = new Bundle();
                bundle.putString("key_project_id", projectId);
                bundle.putInt("key_from_type", fromType);
                bundle.putInt("key_capture_mode", ocrType);
                ActivityLauncher.start(context, CompleteActivity.class, bundle);
            }

        });
    }

    public static void startEdit(final Context context, final String projectId, final int fromType, final int ocrType, final String parentFolderName) {
        // Delegates with 0 as the selected position.
        CompleteActivity.startProjectEdit(context, 0, projectId, fromType, ocrType, parentFolderName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These status bar settings are assigned before super.onCreate, so they are already in
        // place while the base onCreate runs.
        statusBarColor=R.color.transparent;
        currentStatusColor=R.color.prehandler_primary_color;
        translucentStatusBar=true;
        super.onCreate(savedInstanceState);
        fragment = CompleteFragment.newInstance();
        fromType = getIntent().getIntExtra("key_from_type", -1);
        // Missing extras fall back to -1 here and for the entry type, and to 0 for the capture
        // mode.
        int ocrType=getIntent().getIntExtra("ocr_type",-1);
        new CompletePresenterImpl(this, ocrType,fromType,fragment,
                getIntent().getStringExtra("key_project_id"),getIntent().getIntExtra("key_capture_mode",0));
        // The fragment goes into the contentLayout container after the presenter has been given
        // it.
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int ocrType=intent.getIntExtra("ocr_type",-1);
        if(fragment!=null){
            fragment.loadDocumentAt(ocrType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("finish"));
        // A capacity of 1 matches the single source entry.
        Map<String, Object> extraMap = new HashMap<String, Object>(1);
        extraMap.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_complete", extraMap);
    }
}
