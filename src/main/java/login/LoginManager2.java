/*
 * Starts a login with the chosen provider's launcher and keeps the caller's callback in a static
 * field, where the provider flow can fetch it later through getCallback. Only one callback is held
 * at a time. Each login call replaces it, and clearCallback drops it.
 */
package login;

import android.content.Context;

import app.dropbox.DropBoxLoginLauncher;
import app.login2.GoogleLoginLauncher;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import login2.LoginLauncher;
import wechat.login.WechatLoginLauncher;

public class LoginManager2 {

    private static LoginCallback callback;


    public static void clearCallback() {
        callback = null;
    }

    public static LoginCallback getCallback() {
        return callback;
    }

    public static void login(Context context, LoginTypeEnum type, LoginCallback callback) {
        LoginManager2.callback = callback;
        // An enum value not listed here starts no login but has still replaced the stored
        // callback.
        switch (type) {
            case GOOGLE:
                new GoogleLoginLauncher().launch(context);
                break;
            case WECHAT:
                new WechatLoginLauncher().launch(context);
                break;
            case FACEBOOK:
                new LoginLauncher().launchFacebookLogin(context);
                break;
            case DROPBOX:
                new DropBoxLoginLauncher().launch(context);
                break;
        }
    }
}
