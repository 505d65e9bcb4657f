/*
 * Opens the OCR result screen and hosts it. start and startWithOptions pack the page id, source
 * codes and flags into an Intent and hand it to CommonOcrActivity.startWithIntent. onCreate reads
 * those same keys back, with defaults, builds an OcrResultFragment, wires an
 * OcrResultPresenterImpl to it and adds it to contentLayout. Later intents go to the fragment, and
 * each onResume reports a view event plus a result event tagged with the source and the mode.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.ScannerConstants;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;

import app.file.FragmentUtils;

import app.ocr.result.OcrResultPresenterImpl;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;

import analytics.storage.Analytics;

import java.util.HashMap;
import java.util.Map;

public class OcrResultActivity extends UsePDDBaseActivity {

    private OcrResultFragment fragment;
    private int fromType;
    private int captureSource;
    private boolean multiMode = false;

    /**
     * Same as startWithOptions with isCreateNew set to false.
     */
    public static void start(Context context, int fromTag, int fromType, int captureSource, String pageId) {
        startWithOptions(context, fromTag, fromType, captureSource, pageId, false);
    }

    public static void startWithOptions(Context context, int fromTag, int fromType, int captureSource, String pageId, boolean isCreateNew) {
        Intent intent = new Intent();
        // The page id is added only when it is non-empty, so a null or "" id reaches onCreate as
        // null from getStringExtra.
        if(!TextUtils.isEmpty(pageId)) {
            intent.putExtra("page_id", pageId);
        }
        intent.putExtra("key_from_type", fromType);
        intent.putExtra("key_capture_from_source", captureSource);
        // The launcher always sends false for saving and 0 for ocr_type.
        intent.putExtra("key_need_save_project", false);
        intent.putExtra("from_tag", fromTag);
        intent.putExtra(ScannerConstants.isNewFlagKey, isCreateNew);
        intent.putExtra("ocr_type", 0);
        CommonOcrActivity.startWithIntent(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both colors are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        statusBarColor = R.color.white;
        currentStatusColor = R.color.prehandler_primary_color;
        super.onCreate(savedInstanceState);
        setPageMode(8);

        Intent realIntent = getIntent();
        // A missing extra gives -1 for the two source codes and 1 for fromTag.
        fromType = realIntent.getIntExtra("key_from_type", -1);
        captureSource = realIntent.getIntExtra("key_capture_from_source", -1);
        final int fromTag = realIntent.getIntExtra("from_tag", 1);
        final boolean needSave = realIntent.getBooleanExtra("key_need_save_project", false);
        String pageId =  realIntent.getStringExtra("page_id");
        // The create-new flag from the launcher becomes multiMode, which both the presenter and
        // the analytics "mode" value receive.
        multiMode = realIntent.getBooleanExtra(ScannerConstants.isNewFlagKey, false);
        fragment = OcrResultFragment.newInstance();
        OcrResultFragment.putArguments(fragment, fromTag, needSave);
        // The presenter is not stored here; it gets the fragment along with the values read from
        // the intent.
        new OcrResultPresenterImpl(fragment, fromTag, fromType, captureSource, pageId, multiMode);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is forwarded only if onCreate has already created the fragment.
        if(fragment != null) {
            fragment.handleNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear",
                AnalyticsParams.getViewParams("recgResultWord"));
        // Capacity 2 matches the two entries put next.
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("source", ReportLabels.pageName(fromType));
        valueMap.put("mode", ReportLabels.recognizeAction(multiMode));
        Analytics.trackEvent("scannerHD_psc_ocrResult", valueMap);
    }
}
