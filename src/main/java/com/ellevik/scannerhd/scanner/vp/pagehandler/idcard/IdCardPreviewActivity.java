/*
 * Hosts IdCardPreviewFragment with the title bar hidden. It reads the launch extras, creates an
 * IdCardPresenterImpl for the fragment, copies the extras into the fragment's arguments and then
 * adds the fragment to contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.idcard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ellevik.scannerhd.core.utils.ActivityLauncher;
import com.ellevik.scannerhd.core.utils.FragmentUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

public class IdCardPreviewActivity extends UsePDDBaseActivity {

    private IdCardPreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        previewFragment = IdCardPreviewFragment.newInstance();
        int fromTag = getIntent().getIntExtra("from_tag", -1);
        // start() never puts default_position, so an activity launched through it gets -1 here.
        int defaultPosition = getIntent().getIntExtra("default_position", -1);
        String folderId = getIntent().getStringExtra("key_folderId");
        // Creating the presenter binds it to the fragment.
        new IdCardPresenterImpl(previewFragment, fromTag, folderId);
        // The intent extras are copied into the fragment's own argument keys, and opt is always 0
        // from this activity.
        IdCardPreviewFragment.bindArguments(previewFragment, 0, fromTag, defaultPosition, folderId);
        FragmentUtils.addFragment(getSupportFragmentManager(), previewFragment, R.id.contentLayout);
    }

    /**
     * Packs the values under from_tag and key_folderId, which are the keys onCreate reads back.
     */
    public static void start(Context context, int fromTag, String folderId) {
        Bundle args = new Bundle();
        args.putInt("from_tag", fromTag);
        args.putString("key_folderId", folderId);
        ActivityLauncher.launch(context, IdCardPreviewActivity.class,args);
    }

}
