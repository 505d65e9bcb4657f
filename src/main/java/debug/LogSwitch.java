/*
 * Decides whether logging is on, caching the stored flag and an emulator-based default after the
 * first call; changing it resets the network client and the logger.
 */
package debug;

import app.file.AppInfoUtil;
import app.network.RetrofitClient;
import logging.Logger;

public class LogSwitch {
    public static int logEnabled = -1;
    private static int defaultLogState = -1;

    // Logging is on when either the stored flag or the default state is on.
    public static boolean isLogEnabled() {
        int disabled;
        int result;
        // -1 marks both caches as not yet loaded. E.g. on an emulator the default is 1, so logging
        // stays on even if 0 was stored.
        if (defaultLogState < 0) {
            defaultLogState = AppInfoUtil.isEmulator() ? 1 : 0;
        }
        if (logEnabled < 0) {
            result = DebugConfigStore.getOpenLog(defaultLogState > 0 ? 1 : 0);
            logEnabled = result;
        }
        result = disabled = 0;
        if (logEnabled <= 0) {
            result = disabled;
            if (defaultLogState <= 0) return result != 0;
        }
        result = 1;
        return result != 0;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled ? 1 : 0;
        RetrofitClient.clearClient();
        DebugConfigStore.setOpenLog(logEnabled);
        Logger.setEnabled(enabled);
    }
}
