/*
 * Packs five launch values into intent extras under fixed keys and unpacks them in onCreate before
 * the presenter is constructed. Every resume also reports a view-appear analytics event.
 */
package com.ellevik.scannerhd.scanner.vp.batchcrop;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.storage.Analytics;
import app.lanlefen.LanleFenPresenter;

/**
 * Hosts BatchCropFragment and wires it to a LanleFenPresenter built from the launch extras. The
 * fragment gets no arguments of its own; all launch state reaches it through the presenter.
 */
public class BatchCropActivity extends BaseActivity {

    /**
     * These keys are used both by buildArguments when writing and by readArguments when reading,
     * so changing one side alone breaks the round trip.
     */
    private static final String ARG_BATCH_CROP_SOURCE = "batch_crop_source";
    private static final String ARG_FROM_TAG = "from_tag";
    private static final String ARG_PROCESS_TYPE = "process_type";
    private static final String ARG_DEFAULT_POSITION = "default_position";
    private static final String ARG_FOLDER_ID = "folderid";

    private LanleFenPresenter presenter;

    private int batchCropSource;
    private int fromTag;
    private int processType;
    private int defaultPosition;
    private String folderId;

    /**
     * Both launch helpers build their extras here; folderId may be null and is stored as given.
     */
    public static Bundle buildArguments(int batchCropSource, int fromTag, int processType, int defaultPosition, String folderId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_BATCH_CROP_SOURCE, batchCropSource);
        bundle.putInt(ARG_FROM_TAG, fromTag);
        bundle.putInt(ARG_PROCESS_TYPE, processType);
        bundle.putInt(ARG_DEFAULT_POSITION, defaultPosition);
        bundle.putString(ARG_FOLDER_ID, folderId);
        return bundle;
    }

    /**
     * When the intent has no extras, the fields keep their defaults (0 for the ints, null for
     * folderId), and the presenter is built from those.
     */
    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        batchCropSource = bundle.getInt(ARG_BATCH_CROP_SOURCE);
        fromTag = bundle.getInt(ARG_FROM_TAG);
        processType = bundle.getInt(ARG_PROCESS_TYPE);
        defaultPosition = bundle.getInt(ARG_DEFAULT_POSITION);
        folderId = bundle.getString(ARG_FOLDER_ID);
    }

    public static void start(Context context, int batchCropSource, int fromTag, int processType, int position, String folderId) {
        Bundle arguments = buildArguments(batchCropSource, fromTag, processType, position, folderId);
        ActivityLauncher.start(context, BatchCropActivity.class, arguments);
    }

    public static void startForResult(Context context, int batchCropSource, int fromTag, int processType, int position, String folderId) {
        Bundle arguments = buildArguments(batchCropSource, fromTag, processType, position, folderId);
        ActivityLauncher.start(context, BatchCropActivity.class, arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the presenter is constructed below, or the presenter would receive
        // the default field values instead of the launch extras.
        readArguments();
        setPageMode(8);
        BatchCropFragment cropFragment = BatchCropFragment.newInstance();
        // The fragment is created first so the presenter can be constructed around it; only
        // afterwards is the fragment added to the content container.
        presenter = new LanleFenPresenter(cropFragment, batchCropSource, fromTag, processType, defaultPosition, folderId);
        FragmentUtils.addFragment(getSupportFragmentManager(), cropFragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, so both events fire once per
        // appearance of this screen.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("adjust"));
        Analytics.trackEvent("scannerHD_psc_crop", null);
    }
}
