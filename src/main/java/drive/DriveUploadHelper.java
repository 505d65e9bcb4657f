/*
 * Starts a Drive upload by leaving the paths and the callback in ShareState, then opening
 * UploadDriveFileActivity to pick them up.
 */
package drive;

import android.content.Context;

import app.share4.ShareState;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.ellevik.scannerhd.sharelib.googledrive.UploadDriveFileActivity;

import java.util.ArrayList;

public class DriveUploadHelper {

    public static void uploadFile(Context context,String path, final DropboxUploadLauncher.DropboxUploadCallback callback) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // A single path goes through the same list-based method.
        uploadFiles(context,paths, callback);
    }

    public static void uploadFiles(Context context, ArrayList<String> paths, final DropboxUploadLauncher.DropboxUploadCallback callback) {
        // Stored before the activity starts, so they are in place when it runs.
        ShareState.setDropboxCallback(callback);
        ShareState.setPaths(paths);
        UploadDriveFileActivity.start(context);
    }
}
