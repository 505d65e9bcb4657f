/*
 * Starts the Dropbox login screen through DropBoxLoginActivity.start.
 */
package app.dropbox;

import android.content.Context;

import com.ellevik.scannerhd.login.dropbox.DropBoxLoginActivity;

public class DropBoxLoginLauncher {
    public void launch(Context context) {
        DropBoxLoginActivity.start(context);
    }
}
