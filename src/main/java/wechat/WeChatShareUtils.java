package wechat;

import android.content.Context;

import com.ellevik.scannerhd.sharelib.wechat.WechatShareActivity;

import app.share4.ShareState;

/**
 * Fills ShareState for WechatShareActivity and starts it.
 */
public class WeChatShareUtils {

    /**
     * @param type  what WechatShareActivity sends: 0 image, 1 file, 2 web page, 3 text
     * @param scene 0 a chat, 1 the timeline
     * @param thumbRes drawable shown as the web page's thumbnail
     * @param link  the web page's address
     */
    public static void share(Context context, String title, String description, int type, int scene,
                             int thumbRes, String link) {
        ShareState.setTitle(title);
        ShareState.setSubject(description);
        ShareState.setExtra(link);
        ShareState.setFileCount(type);
        ShareState.setRequestCode(scene);
        ShareState.setPosition(thumbRes);
        WechatShareActivity.start(context);
    }
}
