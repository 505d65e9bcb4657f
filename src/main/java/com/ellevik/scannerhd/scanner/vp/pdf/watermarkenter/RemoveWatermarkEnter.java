/*
 * Launches RemoveWatermarkActivity with a file Uri taken from the starting intent, once storage
 * access is available, and then finishes. onCreate reads the Uri and starts the access check.
 * Below M it proceeds at once. On R and above it shows a dialog that opens the all-files-access
 * settings screen. Between those levels it uses the runtime permission prompt. After a trip to
 * settings, onResume checks access again. A cancel or denial ends the whole process through
 * exitApp.
 */
package com.ellevik.scannerhd.scanner.vp.pdf.watermarkenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;

import app.document.DocumentSession;
import app.file.PermissionUtils;
import activity2.ActivityTracker;
import logging.Logger;
import ui.dialog.CommonDialog;

public class RemoveWatermarkEnter extends AppCompatActivity {
    private static final String TAG = "RemoveWatermarkEnter";

    /**
     * Separates the resume that directly follows onCreate from later resumes. onResume clears it
     * at the end of its first run.
     */
    private boolean firstResume = true;
    /**
     * Built lazily on the first need and reused afterwards, so later calls only show it again.
     */
    private CommonDialog permissionDialog;
    /**
     * Stays null when the intent has neither a data Uri nor an EXTRA_STREAM extra, and is passed
     * on unchanged in that case.
     */
    private Uri fileUri;

    /**
     * Chooses the access path by API level. Each path ends in either openRemoveWatermark or
     * exitApp, directly or after user input.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openRemoveWatermark();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                if (permissionDialog == null) {
                    permissionDialog = new CommonDialog(this)
                            .build()
                            .setTitle(getString(R.string.hint))
                            .setMessage(getString(R.string.file_manage_permission_tip))
                            .setNegativeButton(getResources().getString(R.string.cancel),
                                    (view) -> onManageCancel(view))
                            .setPositiveButtonWhite(getResources().getString(R.string.confirm),
                                    (view) -> openManageAllFilesSettings(view));
                }
                permissionDialog.show();
            } else {
                openRemoveWatermark();
            }
        } else {
            // A partial grant is routed to onDenied, so only a full grant continues to the
            // watermark screen.
            PermissionUtils.requestPermissions(this, PermissionUtils.getStoragePermissions(), new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    openRemoveWatermark();
                }

                @Override
                public void onDenied() {
                    exitApp();
                }

                @Override
                public void onPartiallyGranted() {
                    onDenied();
                }
            });
        }
    }

    private void onManageCancel(View view) {
        exitApp();
    }

    /**
     * Settings returns no result here. onResume re-checks access when the user comes back.
     */
    private void openManageAllFilesSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        startActivity(intent);
    }

    /**
     * System.exit(0) ends the whole process, not just this activity, after finish has been
     * requested.
     */
    private void exitApp() {
        finish();
        System.exit(0);
    }

    /**
     * The document session cache is reset before the Uri is handed on. This activity then
     * finishes, so it does not stay in the back stack.
     */
    private void openRemoveWatermark() {
        Logger.debug(TAG, ": RemoveWatermarkEnter : granted");
        DocumentSession session = new DocumentSession();
        session.resetCache();
        RemoveWatermarkActivity.launchWithUri(this, fileUri);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker mode is set before super.onCreate runs.
        ActivityTracker.getInstance().setMode(1);
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, " RemoveWatermarkEnter : onCreate");
        Intent intent = getIntent();
        fileUri = intent.getData();
        if (fileUri == null) {
            // Falls back to the share-style stream extra when the intent carries no data Uri.
            fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate and is skipped. On R and up, later resumes mean the
        // user returned from settings, so access is checked again. Below R the prompt callback
        // handles the outcome.
        if (!firstResume && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionUtils.hasStoragePermission(this)) {
                openRemoveWatermark();
            } else {
                exitApp();
            }
        }
        firstResume = false;
    }
}
