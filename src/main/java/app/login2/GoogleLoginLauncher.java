/*
 * Thin wrapper that starts the Google sign-in activity from the given context.
 */
package app.login2;

import android.content.Context;

import com.ellevik.scannerhd.login.google.GoogleLoginActivity;

/**
 * Used to start GoogleLoginActivity.
 */
public class GoogleLoginLauncher {
    public void launch(Context context) {
        GoogleLoginActivity.start(context);
    }
}
