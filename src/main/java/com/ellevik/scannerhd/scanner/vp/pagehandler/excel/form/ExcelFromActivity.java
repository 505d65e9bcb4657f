/*
 * Hosts the Excel recognition result screen. launch packs a from-type, the spreadsheet file path
 * and an optional URL into extras and hands them to CommonOcrActivity.startWithIntent. onCreate
 * reads the same keys back, builds an ExcelFromFragment, gives the path and URL to the fragment
 * and to an ExcelFromPresenterImpl, and adds the fragment to the content layout. The from-type is
 * kept in a field so onResume can report the page source to analytics.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;

import app.file.FragmentUtils;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class ExcelFromActivity extends BaseActivity {

    private int fromType;

    public static void launch(Context context, int fromType, String path, String excelUrl) {

        // A null or empty path starts nothing, while a null excelUrl is still passed on.
        if (TextUtils.isEmpty(path)){
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("key_from_type", fromType);
        bundle.putInt("ocr_type", 2);
        bundle.putString("excel_file_path", path);
        bundle.putString("excel_file_url", excelUrl);

        intent.putExtras(bundle);

        CommonOcrActivity.startWithIntent(context, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.white;
        currentStatusColor = R.color.prehandler_primary_color;
        super.onCreate(savedInstanceState);

        ExcelFromFragment excelFromFragment = ExcelFromFragment.newInstance();
        Bundle params = getIntent().getExtras();
        // Falls back to -1 when key_from_type is absent, and that -1 then reaches both the
        // presenter and the analytics labels.
        fromType = getIntent().getIntExtra("key_from_type", -1);
        if (params != null) {
            String excelPath = params.getString("excel_file_path", null);
            String excelUrl = params.getString("excel_file_url", null);

            excelFromFragment.setUrlAndTitle(excelPath,excelUrl);

            // setSource must run before the fragment is added, because the fragment's initContent
            // asks the presenter for the file name and the content built from these values.
            ExcelFromPresenter presenter = new ExcelFromPresenterImpl(excelFromFragment, -1, fromType);
            ((ExcelFromPresenterImpl)presenter).setSource(excelPath, excelUrl, true, false);
            //这里只用加进去
            FragmentUtils.addFragment(getSupportFragmentManager(), excelFromFragment, R.id.contentLayout);

        }else{
            // Without extras there is no path or URL to show, so the screen logs the problem and
            // closes instead of showing an empty page.
            Logger.error("onCreate:params is null>error!");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so returning to this screen sends both events
        // again.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("recgResultExcel"));
        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_ocrExcel", params);
    }

}
