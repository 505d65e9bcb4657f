/*
 * Holds no state: the setters ignore their arguments and getCloudIp returns an empty string for
 * any context.
 */
package app.config;

import android.content.Context;

import listener.ConfigListener;

public class AppConfig {

    public static void setListener(Context context, ConfigListener listener) {

    }

    public static void setCloudIp(Context context, String ip) {

    }

    public static String getCloudIp(Context context) {
        return "";
    }
}
