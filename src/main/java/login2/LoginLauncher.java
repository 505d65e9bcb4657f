/*
 * Opens the Facebook login screen from the given Android context.
 */
package login2;

import android.content.Context;

import com.ellevik.scannerhd.login.facebook.FacebookLoginActivity;

public class LoginLauncher {

  public void launchFacebookLogin(Context context) {
    FacebookLoginActivity.start(context);
  }
}
