/*
 * Lazily reads the colour filter type from AppSettings on the first call to getCachedValue and
 * keeps it in a static field. setCachedValue replaces it, and setting null makes the next read
 * load it again.
 */
package app.cache;

import app.settings2.AppSettings;

/**
 * 缓存持有者
 */
public class CacheHolder {

    private static String value;

    public static String getCachedValue() {
        if (value == null) {
            synchronized (CacheHolder.class) {
                if (value == null) {
                    String colorFilterType = AppSettings.getColorFilterType();
                    value = colorFilterType;
                }
            }
        }
        return value;
    }

    public static void setCachedValue(String value) {
        CacheHolder.value = value;
    }


}
