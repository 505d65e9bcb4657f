/*
 * Hosts an Evernote upload session: it creates an EvernoteUploadPresenter in onCreate and forwards
 * each resume to it. It passes login outcomes from both the login fragment callback and
 * onActivityResult, and closes when the presenter reports the session finished.
 */
package com.ellevik.scannerhd.sharelib.evernote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.client.android.login.EvernoteLoginFragment;
import com.ellevik.scannerhd.sharelib.R;

public class UploadEvernoteActivity extends AppCompatActivity implements EvernoteLoginFragment.ResultCallback, EvernoteUploadPresenter.EvernoteUploadCallback {
     /**
      * True only for the first onResume; cleared after the presenter receives it.
      */
     boolean firstResume = true;
    EvernoteUploadPresenter presenter;

    private void initPresenter() {
        if (presenter == null) {
            presenter = new EvernoteUploadPresenter(this, this);
        }
    }

    public static void start(final Context context) {
        final Intent uploadIntent = new Intent();
        uploadIntent.setClass(context, UploadEvernoteActivity.class);
        context.startActivity(uploadIntent);
    }

    @Override
    public void onFinished() {
        finish();
    }

    @Override
    public void onLoginFinished(boolean success) {
        presenter.onLoginResult(success);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the login request, RESULT_OK counts as success and anything else, including cancel,
        // as a failed login; other request codes go to the superclass.
        switch (requestCode) {
            // Evernote login request
            case 14390:
                if (resultCode == RESULT_OK) {
                    presenter.onLoginResult(true);
                } else {
                    presenter.onLoginResult(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onResume, which uses it without a null check.
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onActivityResume(firstResume);
        firstResume = false;
    }
}
