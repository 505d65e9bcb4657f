/*
 * Opens the page reordering screen. start packs the caller's origin tag into the launch bundle,
 * and onCreate reads it back. onCreate then builds a SortFragment, hands it the same tag, pairs it
 * with a SortPresenterImpl, and adds it to the content layout.
 */
package com.ellevik.scannerhd.scanner.vp.sort;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

/**
 * 重新编排
 */
public class PageSortActivity extends UsePDDBaseActivity {

    public static void start(Context context, int fromTag) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_tag", fromTag);
        ActivityLauncher.start(context, PageSortActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = currentStatusColor = R.color.prehandler_primary_color;
        super.onCreate(savedInstanceState);
        setPageMode(8);
        SortFragment fragment = SortFragment.newInstance();
        // The default is -1 when the extra is missing. The presenter resolves a detail only for
        // tags 0 and 1, so an unknown tag leaves the screen without pages.
        int fromTag = getIntent().getIntExtra("from_tag", -1);
        SortFragment.setFromTagArgs(fragment, fromTag);
        // The fragment is passed as the presenter's view, and the tag is passed again for use when
        // saving.
        new SortPresenterImpl(fragment, fromTag);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view event is sent on every resume, not only on first creation.
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("reOrder"));
    }
}
