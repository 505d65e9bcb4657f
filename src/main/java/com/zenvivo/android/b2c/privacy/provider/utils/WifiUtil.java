/*
 * Reads the current connection through the WifiManager of the application context.
 */
package com.zenvivo.android.b2c.privacy.provider.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The connected Wi-Fi network as the system reports it.
 */
public class WifiUtil {
    /**
     * Null when no WifiManager is available.
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    public static String getSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        // Only a missing manager or missing connection info gives ""; otherwise the system's
        // string passes through unchanged.
        return info == null ? "" : info.getSSID();
    }

    public static String getBSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : info.getBSSID();
    }
}
