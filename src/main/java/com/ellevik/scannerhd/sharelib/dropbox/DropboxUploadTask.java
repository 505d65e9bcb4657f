/*
 * Uploads one local file to Dropbox on a background thread and reports the outcome to a
 * DropboxUploadListener on the main thread. execute takes the local path or URI, then the remote
 * folder. A Dropbox or I/O error is stored during the background work and handed to onError
 * afterwards.
 */
package com.ellevik.scannerhd.sharelib.dropbox;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.DbxClientV2;
import dropbox.UriPathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class DropboxUploadTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context context;
    private final DbxClientV2 client;
    private final DropboxUploadListener listener;
    private Exception error;

    interface DropboxUploadListener {
        void onError(Exception e);
        void onSuccess(FileMetadata metadata);
    }

    DropboxUploadTask(Context context, DbxClientV2 client, DropboxUploadListener listener) {
        this.context = context;
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        // The argument is first resolved through UriPathResolver; if that yields null, the string
        // is used as a plain file path.
        String localUri = params[0];
        File localFile = UriPathResolver.getFileFromUri(context, Uri.parse(localUri));
        if (localFile == null) {
            localFile = new File(localUri);
        }
        String remoteFolderPath = params[1];
        // Note - this is not ensuring the name is a valid dropbox file name
        String remoteFileName = localFile.getName();

        // OVERWRITE replaces a same-named file in the folder, so repeating an upload does not fail
        // on conflict; try-with-resources closes the stream.
        try (InputStream inputStream = new FileInputStream(localFile)) {
            return client.files().uploadBuilder(remoteFolderPath + "/" + remoteFileName)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
        } catch (DbxException | IOException e) {
            error = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);

        // A stored error takes precedence; a null result without an error is reported as
        // onError(null).
        if (error != null) {
            listener.onError(error);
        } else if (result == null) {
            listener.onError(null);
        } else {
            listener.onSuccess(result);
        }
    }
}
