/*
 * Starts a Dropbox upload by storing the result callback and the local file paths in ShareState,
 * then opening UploadDropboxFileActivity, whose presenter reads both back; a single path is first
 * wrapped in a one-element list.
 */
package com.ellevik.scannerhd.sharelib.dropbox;

import android.content.Context;

import app.share4.ShareState;

import java.util.ArrayList;

public class DropboxUploadLauncher {
    public static void upload(final Context context, String filePath, DropboxUploadCallback callback) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        uploadFiles(context, paths, callback);
    }

    public static void uploadFiles(final Context context, ArrayList<String> files, DropboxUploadCallback callback) {
        ShareState.setDropboxCallback(callback);
        ShareState.setPaths(files);

        UploadDropboxFileActivity.start(context);
    }

    public  interface DropboxUploadCallback{
        void onFailed(String msg);
        void onSuccess();
        void onAuthFailed();
    }

}
