/*
 * Opens the default page size setting, hosting a DefaultPageSizeFragment driven by a
 * PageSizePresenterImpl.
 */
package com.ellevik.scannerhd.scanner.vp.setting.pagesize;

import android.content.Context;
import android.os.Bundle;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import pagesize.PageSizePresenterImpl;

public class DefaultPageSizeActivity extends BaseActivity {
    public static void launch(Context ctx) {
        ActivityLauncher.start(ctx, DefaultPageSizeActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish: no animation for the screen coming back, and out_to_right
        // for this one leaving.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageMode(8);

        DefaultPageSizeFragment fragment = DefaultPageSizeFragment.newInstance();

        // The presenter instance is not kept here; it is only given the fragment.
        new PageSizePresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
