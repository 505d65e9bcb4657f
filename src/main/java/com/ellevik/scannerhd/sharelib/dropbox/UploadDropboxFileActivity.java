/*
 * Hosts a Dropbox upload session with no layout of its own: it creates a DropboxUploadPresenter,
 * forwards each resume with a flag true only the first time, and closes when the presenter reports
 * the session finished.
 */
package com.ellevik.scannerhd.sharelib.dropbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevik.scannerhd.sharelib.R;

public class UploadDropboxFileActivity extends AppCompatActivity implements DropboxUploadPresenter.DropboxPresenterCallback {
    boolean firstResume = true;
    DropboxUploadPresenter presenter;

    private void initPresenter() {
        if (presenter == null) {
            presenter = new DropboxUploadPresenter(this, this);
        }
    }

    public static void start(final Context context) {
        final Intent UploadIntent = new Intent();
        UploadIntent.setClass(context, UploadDropboxFileActivity.class);
        context.startActivity(UploadIntent);
    }

    @Override
    public void onFinished() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Applies the share library's exit animation; any exception from it is printed and
            // ignored.
            overridePendingTransition(R.anim.out_in_keep_sharelib, R.anim.fade_out_sharelib);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onActivityResume(firstResume);
        firstResume = false;
    }

    /**
     * Back does nothing, so the activity closes only through onFinished.
     */
    @Override
    public void onBackPressed() {
    }
}
