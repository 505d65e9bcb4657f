/*
 * Hosts MoveToFolderFragment for one folder level while the user picks where to move documents.
 * Each page increments the shared AldeNo counter on create and decrements it on destroy, and the
 * root level "0" also calls AldeNo.clear when it goes. This keeps the depth the fragment reads in
 * step with the pages that are open. The folder id, name and source type arrive in a Bundle and
 * are passed on to the fragment's arguments and to the presenter's parent id.
 */
package com.ellevik.scannerhd.scanner.vp.projects.moveproject;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import aldeno.AldeNo;
import aldeno.AldeNoPresenterImpl;

public class MoveToFolderActivity extends BaseActivity {
    /**
     * Kept so onDestroy can tell whether this page was the root level.
     */
    private String folderId;

    public static void start(Context context, String rootId, String targetName, int fromType) {
        Bundle args = new Bundle();
        args.putString("folderid", rootId);
        args.putString("foldername", targetName);
        args.putInt("key_from_type", fromType);
        ActivityLauncher.start(context, MoveToFolderActivity.class, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the decrement in onDestroy; the fragment reads this count to decide which
        // title buttons show.
        AldeNo.getInstance().increment();
        setPageMode(8);
        // Expects the extras that start puts in.
        folderId = getIntent().getExtras().getString("folderid");
        String folderName = getIntent().getExtras().getString("foldername");
        MoveToFolderFragment fragment = MoveToFolderFragment.newInstance();

        // getInt returns 0 if the key is missing.
        int fromType = getIntent().getExtras().getInt("key_from_type");
        MoveToFolderFragment.putArguments(fragment, folderId, folderName, fromType);
        new AldeNoPresenterImpl(fragment).setParentId(folderId);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AldeNo.getInstance().decrement();
        // Only the root page calls clear, so closing a nested level keeps AldeNo's state for the
        // levels still open.
        if ("0".equals(folderId)) {
            AldeNo.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("fileMove"));
    }
}
