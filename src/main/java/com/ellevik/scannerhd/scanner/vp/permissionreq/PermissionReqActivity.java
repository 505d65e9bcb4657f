/*
 * Asks for storage access, posts the result on the default EventBus as a BooleanBox, and finishes.
 * If access is granted, it posts true. If access is denied, it posts false and shows a toast. On R
 * and above, when all-files access is already held, it posts true without prompting. Otherwise it
 * runs the runtime permission prompt.
 */
package com.ellevik.scannerhd.scanner.vp.permissionreq;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevik.scannerhd.scanner.R;

import app.file.PermissionUtils;

import ui.dialog.Toaster;

import app.wrapper.BooleanBox;

import org.greenrobot.eventbus.EventBus;

public class PermissionReqActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) {
            finishWithPermission();
        } else {
            PermissionUtils.requestPermissions(this, PermissionUtils.getStoragePermissions(),
                    new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    finishWithPermission();
                }

                @Override
                public void onDenied() {
                    EventBus.getDefault().post(new BooleanBox(false));
                    Toaster.showResource(R.string.no_file_read_permission);
                    finish();
                }

                @Override
                public void onPartiallyGranted() {
                    // A partial grant counts as success here and posts true.
                    this.onGranted();
                }
            });
        }
    }

    /**
     * Posts before finishing, so subscribers get the result even as this screen closes.
     */
    private void finishWithPermission() {
        EventBus.getDefault().post(new BooleanBox(true));
        finish();
    }

}
