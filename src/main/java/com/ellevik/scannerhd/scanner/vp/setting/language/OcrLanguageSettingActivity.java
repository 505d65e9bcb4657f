/*
 * Opens the OCR language screen in one of two modes and connects a new OcrLanguageFragment to the
 * matching presenter. The mode is carried in a static flag set by whichever launch method is used.
 * The page-based entry also stores its OCR inputs in OcrLanguageHelper before the activity starts.
 */
package com.ellevik.scannerhd.scanner.vp.setting.language;

import android.content.Context;
import android.os.Bundle;

import app.ocr.OcrLanguageHelper;
import app.ocr.OcrLanguageManagePresenter;
import app.ocr.SettingLanguagePresenter;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public class OcrLanguageSettingActivity extends BaseActivity {
    /**
     * Shared by every instance and read in onCreate; the last launch call wins, so launch followed
     * by launchWithPage leaves it false.
     */
    private static boolean isSettingMode = false;

    public static void launch(Context ctx) {
        isSettingMode = true;
        ActivityLauncher.start(ctx, OcrLanguageSettingActivity.class);
    }

    public static void launchWithPage(Context ctx,
                                      boolean isSingleMode,
                                      int ocrType,
                                      Page currentPage,
                                      ProjectDocDetail projectDoc) {
        isSettingMode = false;
        OcrLanguageHelper.setSingleMode(isSingleMode);
        OcrLanguageHelper.setOcrType(ocrType);
        OcrLanguageHelper.setCurrentPage(currentPage);
        OcrLanguageHelper.setProjectDoc(projectDoc);
        ActivityLauncher.start(ctx, OcrLanguageSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the values are already in place while the base class's
        // onCreate runs.
        statusBarColor = R.color.prehandler_primary_color;
        currentStatusColor = R.color.prehandler_primary_color;

        super.onCreate(savedInstanceState);

        OcrLanguageFragment fragment = OcrLanguageFragment.newInstance();
        // The presenter is not stored here; it is only given the fragment.
        if (isSettingMode) {
            new SettingLanguagePresenter(fragment);
        } else {
            new OcrLanguageManagePresenter(fragment);
        }
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only the first time the screen is shown.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("ocrLanguage"));
    }
}
