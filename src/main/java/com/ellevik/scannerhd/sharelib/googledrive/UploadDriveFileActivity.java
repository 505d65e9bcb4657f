/*
 * Concrete Drive upload screen that start() launches, while BaseDriveActivity runs sign-in and
 * upload from onStart.
 */
package com.ellevik.scannerhd.sharelib.googledrive;

import android.content.Context;
import android.content.Intent;

public class UploadDriveFileActivity extends BaseDriveActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UploadDriveFileActivity.class);
        context.startActivity(intent);
    }
}
