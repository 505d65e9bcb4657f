/*
 * Hosts a MultiCropFragment. start stores the caller's tag under "from_tag", and onCreate reads it
 * back, using 0 if it is missing. onCreate then pairs the fragment with a DocDetailPresenterImpl
 * built from that tag and adds the fragment to contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.mulcrop;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import detail.DocDetailPresenterImpl;

public class MultiCropActivity extends BaseActivity {
    public static void start(Context context, int fromTag) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_tag", fromTag);
        ActivityLauncher.start(context, MultiCropActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity already sees it during its own onCreate.
        transparentStatus = true;
        super.onCreate(savedInstanceState);
        setPageMode(8);
        setFullScreen();

        int fromTag = getIntent().getIntExtra("from_tag", 0);
        MultiCropFragment docDetailFragment = new MultiCropFragment();
        // the presenter binds itself to the fragment when constructed
        new DocDetailPresenterImpl(docDetailFragment, fromTag);
        FragmentUtils.addFragment(getSupportFragmentManager(), docDetailFragment, R.id.contentLayout);
    }
}
