/*
 * Hosts the project list for one folder, identified by the id and name passed as launch extras.
 * onCreate creates a FolderProjectFragment with those values and gives it to a RenamePresenter for
 * that folder id. It then adds the fragment to contentLayout. Touch events reach the fragment
 * before normal dispatch. A shared FolderMemory counter goes up in onCreate and down in onDestroy,
 * and destroying folder "0" also clears it.
 */
package com.ellevik.scannerhd.scanner.vp.projects.folderproject;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import app.rename.FolderMemory;
import app.rename.RenamePresenter;

public class FolderProjectActivity extends BaseActivity {

    FolderProjectFragment folderFragment;
    private String folderId;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the fragment reports the event as handled, normal window dispatch is skipped and
        // the event counts as consumed.
        if (folderFragment != null && folderFragment.handleTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The "folderid" and "foldername" keys must match those read in onCreate.
     */
    public static void launch(Context context, String folderId, String folderName) {
        Bundle bundle = new Bundle();
        bundle.putString("folderid", folderId);
        bundle.putString("foldername", folderName);
        ActivityLauncher.start(context,
                FolderProjectActivity.class, bundle);
    }

    //------------------------------------override methods -------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FolderMemory.getInstance().increment();

        setPageMode(8);
        // Assumes launch extras exist. An intent started without extras would make getString run
        // on null and throw.
        folderId = getIntent().getExtras().getString("folderid");
        String folderName = getIntent().getExtras().getString("foldername");
        folderFragment =
                FolderProjectFragment.newInstance();
        FolderProjectFragment.setFolderArguments(folderFragment, folderId,
                folderName);
        // The presenter is not kept by the activity. It is built around the fragment and told the
        // folder id as its parent.
        RenamePresenter presenter = new RenamePresenter(folderFragment);
        presenter.setParentId(folderId);
        FragmentUtils.addFragment(getSupportFragmentManager(),
                folderFragment, R.id.contentLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The decrement happens before the check, so clearing after folder "0" comes after its own
        // count is removed.
        FolderMemory.getInstance().decrement();
        if ("0".equals(folderId)) {
            FolderMemory.clear();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing animation with the out_to_right slide and no enter
        // animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }

}
