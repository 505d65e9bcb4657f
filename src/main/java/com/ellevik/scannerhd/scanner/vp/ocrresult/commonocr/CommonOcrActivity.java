/*
 * Launches the OCR result screen: the static starters put the OCR type, source and tag into the
 * intent, and onCreate reads them back, builds a CommonOcrPresenter around a CommonOcrFragment,
 * and adds that fragment into contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import app.file.FragmentUtils;

public class CommonOcrActivity extends UsePDDBaseActivity {
    private CommonOcrFragment ocrFragment;
    private int fromType;

    /**
     * Only these three extras are set here, so onCreate falls back to its defaults for
     * key_capture_from_source and page_id.
     */
    public static void start(Context context, int ocrType, int fromType, int fromTag) {
        Intent intent = new Intent(context, CommonOcrActivity.class);
        intent.putExtra("ocr_type", ocrType);
        intent.putExtra("key_from_type", fromType);
        intent.putExtra("from_tag", fromTag);

        context.startActivity(intent);
    }

    /**
     * Copies every extra of srcIntent and only changes the target class, so a caller can pass
     * key_capture_from_source and page_id as well.
     */
    public static void startWithIntent(Context context, Intent srcIntent) {
        Intent intent = new Intent(srcIntent);
        intent.setClass(context, CommonOcrActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, getResources().getColor(R.color.color_F5F6F7));
        Intent intent = getIntent();
        // Defaults when an extra is missing: OCR type 0, from type -1, capture source -1, from tag
        // 1, and a null page id.
        int ocrType = intent.getIntExtra("ocr_type", 0);
        fromType = intent.getIntExtra("key_from_type", -1);
        int captureFromSource = intent.getIntExtra("key_capture_from_source", -1);
        int fromTag = intent.getIntExtra("from_tag", 1);
        String pageId = intent.getStringExtra("page_id");

        // After the activity is recreated, the fragment manager already holds the old fragment in
        // contentLayout, so that instance is reused and gets the new presenter instead of a second
        // copy being created.
        if (getSupportFragmentManager().findFragmentById(R.id.contentLayout) instanceof CommonOcrFragment) {
            ocrFragment = (CommonOcrFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        } else {
            ocrFragment = CommonOcrFragment.newInstance();
        }

        // The fragment reads its presenter in initContent, so this must run before the fragment is
        // added or its restored view is built.
        new CommonOcrPresenter(ocrFragment, ocrType,fromType, captureFromSource,fromTag,pageId);
        // A reused fragment is already added, and adding it again would fail, so only a new
        // instance goes through addFragment.
        if (!ocrFragment.isAdded()) {
            FragmentUtils.addFragment(getSupportFragmentManager(), ocrFragment, R.id.contentLayout);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null before onCreate has run; otherwise new intents go only to the text result page.
        if (ocrFragment != null) {
            ocrFragment.handleNewIntent(intent);
        }
    }
}
