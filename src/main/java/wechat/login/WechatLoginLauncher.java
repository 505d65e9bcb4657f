/*
 * Starts WechatLoginActivity through its static start method, using the caller's Context.
 */
package wechat.login;

import android.content.Context;

import com.ellevik.scannerhd.login.wechat.WechatLoginActivity;

/**
 * 微信方式登录启动器。
 */
public class WechatLoginLauncher {
    public void launch(Context context) {
        WechatLoginActivity.start(context);
    }
}
