package wechat;

import android.content.Context;

import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher.DropboxUploadCallback;
import com.ellevik.scannerhd.sharelib.wechat.WechatShareActivity;

import java.io.File;

import app.share4.ShareState;

/**
 * Sends one file to a WeChat chat through WechatShareActivity.
 */
public class WeChatShareHelper {

    /**
     * The callback hears success once the share page is started, as the system shares report it.
     */
    public static void shareFile(Context context, String path, DropboxUploadCallback callback) {
        ShareState.setText(path);
        ShareState.setFileName(new File(path).getName());
        ShareState.setFileCount(1);
        WechatShareActivity.start(context);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
