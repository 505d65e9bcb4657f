/*
 * Records at startup whether setup is still needed: off the Google channel it is, while on it the
 * ad manager is initialised straight away.
 */
package launch;

import android.content.Context;

import ads.AdManager;
import app.channel.ChannelUtils;

public class StartupGate {
    private static boolean setupNeeded;
    private static boolean setupDone;

    public static void initialize(Context context) {
        setupNeeded = !ChannelUtils.isGoogle(context);
        if (!setupNeeded) {
            AdManager.getInstance().init(context);
            setupDone = true;
        }
    }

    public static boolean isSetupNeeded() {
        return setupNeeded;
    }
}
