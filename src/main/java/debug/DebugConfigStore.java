/*
 * Reads and writes the debug settings (log switch, size-info switch, server type) as ints in the
 * SharedPreferences file named app_debug_config through SPUtils; each getter returns the caller's
 * default when the key is unset.
 */
package debug;

import com.blankj.utilcode.util.SPUtils;

public class DebugConfigStore {
    public static int getOpenLog(int defaultValue) {
        return getPrefs().getInt("app_open_log_key", defaultValue);
    }

    public static int getOpenSizeInfo(int defaultValue) {
        return getPrefs().getInt("app_open_size_info_key", defaultValue);
    }

    /**
     * Fetched on each call rather than cached.
     */
    private static SPUtils getPrefs() {
        return SPUtils.getInstance("app_debug_config");
    }

    public static int getServerType(int defaultValue) {
        return getPrefs().getInt("server_type_key", defaultValue);
    }

    public static void setOpenLog(int value) {
        getPrefs().put("app_open_log_key", value);
    }

    public static void setOpenSizeInfo(int value) {
        getPrefs().put("app_open_size_info_key", value);
    }

    public static void setServerType(int value) {
        getPrefs().put("server_type_key", value);
    }
}
