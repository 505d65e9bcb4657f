/*
 * Hosts the translation result screen. launch packs the caller's source type, tag, capture source,
 * folder id and two flags into intent extras. onCreate reads them back under the same keys, builds
 * a TranslationPresenter around a new TranslationResultFragment, and adds that fragment to the
 * content layout. The keys written in launch and read in onCreate must stay identical, because a
 * mismatch quietly yields the defaults.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationresultpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import translate.TranslationPresenter;
import app.file.FragmentUtils;

public class TranslationResultActivity extends BaseActivity {

    /**
     * The flags are positional: firstTrans is stored under the delete-exists key and isMutil under
     * the save-project key, so swapping the arguments swaps their meaning.
     */
    public static void launch(Context context, int pickParamsType, int fromTag, int captureFrom, String folderID,
                              boolean firstTrans, boolean isMutil) {
        Intent intent = new Intent(context, TranslationResultActivity.class);
        intent.putExtra("key_from_type", pickParamsType);
        intent.putExtra("from_tag", fromTag);
        intent.putExtra("key_capture_from_source", captureFrom);
        intent.putExtra("folderid", folderID);
        intent.putExtra("key_need_delete_exists_when_save", firstTrans);
        intent.putExtra("key_need_save_project", isMutil);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        translucentStatusBar = true;
        statusBarColor = R.color.transparent;
        super.onCreate(savedInstanceState);
        TranslationResultFragment fragment = TranslationResultFragment.newInstance();
        // Missing int extras default to -1 and missing flags to false, so a start that bypasses
        // launch still builds a presenter, using these sentinel values; folderId may be null.
        int pickParamsType = getIntent().getIntExtra("key_from_type", -1);
        int fromTag = getIntent().getIntExtra("from_tag", -1);
        int captureFrom = getIntent().getIntExtra("key_capture_from_source", -1);
        boolean firstTrans = getIntent().getBooleanExtra("key_need_delete_exists_when_save", false);
        boolean isMutil = getIntent().getBooleanExtra("key_need_save_project", false);
        String folderId = getIntent().getStringExtra("folderid");
        // The presenter is not stored here. The fragment sees a presenter only through its
        // attachPresenter method, and that must have happened before the fragment's initContent
        // calls presenter.start.
        new TranslationPresenter(fragment, pickParamsType, fromTag, captureFrom, folderId,
                firstTrans, isMutil);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
