/*
 * Hosts MainProjectListFragment for the root folder "0". It counts itself in FolderMemory between
 * onCreate and onDestroy, and gives the fragment the first chance at touch events and back
 * presses.
 */
package com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist;

import android.os.Bundle;
import android.view.MotionEvent;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock.CheckLockAfterLaunchActivity;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import app.file.FragmentUtils;
import app.rename.FolderMemory;
import home.HomePresenterImpl;

public class MainProjectListActivity extends CheckLockAfterLaunchActivity {

    MainProjectListFragment fragment;

    /**
     * A touch the fragment reports as handled is consumed here and never reaches the normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (fragment != null && fragment.handleTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While isBusy reports true, the back press is swallowed and the activity stays open.
        if (fragment.isBusy()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy, so the shared counter tracks live instances of
        // this screen.
        FolderMemory.getInstance().increment();
        setPageMode(8);

        fragment = MainProjectListFragment.newInstance();
        checkPermission = true;
        // Building the presenter before the fragment is added matters because the fragment's
        // onAttach creates its own HomePresenterImpl only when none is attached yet.
        new HomePresenterImpl(fragment).setParentId("0");
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FolderMemory.getInstance().decrement();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("fileList"));
    }
}
