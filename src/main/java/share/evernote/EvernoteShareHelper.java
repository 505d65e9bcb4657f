/*
 * Starts the Evernote upload page after storing its title, subject, file paths and upload callback
 * in the static ShareState.
 */
package share.evernote;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.ellevik.scannerhd.sharelib.evernote.UploadEvernoteActivity;

import app.share4.ShareState;

import java.util.ArrayList;

/**
 * @apiNote Evernote分享工具类
 * <p>
 * 依据不同的入参类型，为Evernote分享页面设置不同的状态管理参数
 * <p>
 * 状态管理类： {@link ShareState}
 **/
public class EvernoteShareHelper {

    public static void share(Context context, String fileName, String outputIntentName, String path, DropboxUploadLauncher.DropboxUploadCallback callback) {
        ArrayList<String> paths = new ArrayList<>();
        // A null or empty path gives an empty list rather than a list holding one empty entry.
        if (!TextUtils.isEmpty(path)) {
            paths.add(path);
        }
        startUpload(context, fileName, outputIntentName, paths, callback);
    }

    public static void startUpload(Context context, String fileName, String outputIntentName, ArrayList<String> paths, DropboxUploadLauncher.DropboxUploadCallback callback) {
        // All values go into ShareState before UploadEvernoteActivity.start, which receives only
        // the context, so they are set by the time the page starts.
        ShareState.setTitle(fileName);
        ShareState.setSubject(outputIntentName);
        ShareState.setDropboxCallback(callback);
        ShareState.setPaths(paths);
        UploadEvernoteActivity.start(context);
    }
}
