/*
 * Turns the upload callbacks for one ThirdPartyShareTask into ShareProgressListener calls,
 * choosing each message by the task's shareTypeIndex.
 */
package share;

import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;

import logging.Logger;

class ThirdPartyUploadListener implements DropboxUploadLauncher.DropboxUploadCallback {

    final ThirdPartyShareTask task;

    ThirdPartyUploadListener(ThirdPartyShareTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        String data = task.context.getString(R.string.upload_success);
        // True for indexes 7, 6 and 8; any other index reports success with false.
        boolean isFileType = task.shareTypeIndex == 7 || task.shareTypeIndex == 6 || task.shareTypeIndex == 8;

        if(task.listener != null) {
            task.listener.onSuccess(isFileType,data);
        }
        Logger.info("callThirdShare fileList onUploadSuccess");
    }

    @Override
    public void onAuthFailed() {
        if(task.listener != null) {
            // An authentication failure is reported through onFailure with true, unlike onFailed
            // below.
            task.listener.onFailure(true, task.context.getString(R.string.upload_failed));
        }
        Logger.info("callThirdShare fileList onAuthFailed");
    }

    @Override
    public void onFailed(String message) {

        String info;
        // Indexes 9, 10 and 14 use share_wechat_fail, and all others use upload_failed. The chosen
        // text replaces message only when message is null or empty, and the result goes to
        // onStart(true, ...).
        if (task.shareTypeIndex == 9 || task.shareTypeIndex == 10 || task.shareTypeIndex ==14) {
            info = task.context.getString(R.string.share_wechat_fail);
        } else {
            info = task.context.getString(R.string.upload_failed);
        }
        if (TextUtils.isEmpty(message)) {
            message = info;
        }

        if(task.listener != null) {
            task.listener.onStart(true, message);
        }
        Logger.info("callThirdShare fileList onUploadFailed");
    }
}
