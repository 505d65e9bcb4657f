/*
 * Hosts the PDF import list. Every static launch helper funnels into launchFull, which packs the
 * source type, optional URI, counts, delete flag, request code, folder id and watermark flag into
 * intent extras. launch and launchWithFolder pass caller values through, while the shorter helpers
 * fill in fixed presets. onCreate reads the same keys back with defaults and hands them to a list
 * presenter built around a new PdfListFragment. Each resume sends an analytics event labelled with
 * the page name derived from the source type.
 */
package com.ellevik.scannerhd.scanner.vp.pdf.pdflist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.zenvivo.zenrofen.R;

import app.file.FragmentUtils;

import java.util.HashMap;

import app.pdflist.PdfListPresenterImpl;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

public class PdfListActivity extends BaseActivity {

    private int fromType;

    /**
     * 启动Activity
     */
    public static void launch(Context activity, int fromType, Uri uri, int isDynamicMaxCount, int maxCount, boolean isNeedDeleteOriginExist, int requestCode) {
        launchWithFolder(activity, fromType, uri, isDynamicMaxCount, maxCount, isNeedDeleteOriginExist, null, requestCode);
    }

    /**
     * Behaves like launchFull with the watermark experience flag off; launch reaches it with a
     * null folder id.
     */
    public static void launchWithFolder(Context activity, int fromType, Uri uri, int isDynamicMaxCount, int maxCount, boolean isNeedDeleteOriginExist, String freeFolderId, int requestCode) {
        launchFull(activity, fromType, uri, isDynamicMaxCount, maxCount, isNeedDeleteOriginExist, freeFolderId, requestCode, false);
    }

    public static void launchFull(Context activity, int fromType, Uri uri, int isDynamicMaxCount, int maxCount, boolean isNeedDeleteOriginExist, String freeFolderId, int requestCode, boolean isExperienceRemoveWatermark) {
        // These keys must match the ones onCreate reads. Note that isDynamicMaxCount is stored
        // under key_remind_count and maxCount under key_capture_mode.
        Intent intent = new Intent(activity, PdfListActivity.class);
        if (uri != null) {
            intent.putExtra("key_uri_data", uri);
            // Grants the started activity read access to the URI. setFlags replaces any flags
            // already on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("key_from_type", fromType);
        intent.putExtra("key_remind_count", isDynamicMaxCount);
        intent.putExtra("key_capture_mode", maxCount);
        intent.putExtra("key_need_delete_exists_when_save", isNeedDeleteOriginExist);
        intent.putExtra("key_request_code", requestCode);
        intent.putExtra("folderid", freeFolderId);
        intent.putExtra("key_is_experience_remove_watermark", isExperienceRemoveWatermark);
        // startActivity is used rather than startActivityForResult, so requestCode travels only as
        // an extra and no result comes back to the caller.
        activity.startActivity(intent);
    }

    public static void launchWithRequest(Context context, int fromType) {
        // Preset: no URI, remind count 200, capture mode 0, no delete, no folder, request code 3.
        // Only the source type comes from the caller.
        launchFull(context, fromType, null, 200, 0, false, null, 3, false);
    }

    public static void launchFromImport(Context context) {
        launchFull(context, 50, null, 200, 0, false, null, 5, false);
    }

    public static void launchFromScan(Context context) {
        launchFull(context, 50, null, 200, 0, false, null, 4, false);
    }

    public static void launchExperience(Context context, boolean isExperienceRemoveWatermark, Uri uri) {
        // Source type 46 and request code 2, with the URI and watermark flag supplied by the
        // caller.
        launchFull(context, 46, uri, 200, 0, false, null, 2, isExperienceRemoveWatermark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar fields are assigned before super.onCreate, so anything the base class
        // does with them during its setup sees these values.
        translucentStatusBar = true;
        statusBarColor = R.color.transparent;
        currentStatusColor = R.color.white;
        super.onCreate(savedInstanceState);
        PdfListFragment pdfListFragment = PdfListFragment.newInstance();
        Uri uri = getIntent().getParcelableExtra("key_uri_data");
        // The defaults 200 and 0 equal what every preset helper passes.
        int isDynamicMaxCount = getIntent().getIntExtra("key_remind_count", 200);
        int maxCount = getIntent().getIntExtra("key_capture_mode", 0);
        // Kept in a field because onResume needs it for the analytics source. It is -1 when the
        // extra is absent.
        fromType = getIntent().getIntExtra("key_from_type", -1);
        int requestCode = getIntent().getIntExtra("key_request_code", 0);
        String freeFolderId = getIntent().getStringExtra("folderid");
        boolean isNeedDeleteOriginExist = getIntent().getBooleanExtra("key_need_delete_exists_when_save", false);
        boolean isExperienceRemoveWatermark = getIntent().getBooleanExtra("key_is_experience_remove_watermark", false);
        new PdfListPresenterImpl(pdfListFragment, uri, isDynamicMaxCount, maxCount, isNeedDeleteOriginExist, requestCode, freeFolderId, isExperienceRemoveWatermark, fromType);
        // The container id comes from the scanner module's R, not from the R imported at the top.
        FragmentUtils.addFragment(getSupportFragmentManager(), pdfListFragment, com.ellevik.scannerhd.scanner.R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reports the page again.
        HashMap<String, Object> params = new HashMap();
        params.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_importPDF", params);
    }
}
