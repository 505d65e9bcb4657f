/*
 * Declares the read operations for device identifiers, SIM data, Wi-Fi details, MAC addresses and
 * installed or running app lists, each taking a Context. PrivacyServiceImpl holds three
 * implementations of this interface and picks one on every call, based on the level the current
 * PrivacyConfig sets for that kind of data. Callers therefore reach the device only through
 * whichever implementation that level selects.
 */
package com.zenvivo.android.b2c.privacy.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.List;

public interface PrivacyLevelService {
    String getAndroidId(Context context, ExternalPrivacy privacy);
    String getBSSID(Context context);
    byte[] getHardwareAddress(Context context, NetworkInterface networkInterface);
    String getICCID(Context context);
    String getIMEI(Context context);
    /**
     * The two overloads differ only in the slot index. PrivacyServiceImpl routes both of them, and
     * getIMEI, through the same IMEI level.
     */
    String getIMEILessThanO(Context context, TelephonyManager manager);
    String getIMEILessThanO(Context context, TelephonyManager manager, int slotId);
    String getIMSI(Context context);
    String getIccidBySub(Context context,SubscriptionInfo subscriptionInfo);
    List<PackageInfo> getInstallAppList(Context context, int flags);
    String getMacAddress(Context context);
    /**
     * Callers must handle NameNotFoundException, which is also how a refused or unknown package
     * can be reported.
     */
    PackageInfo getPackageInfo(Context context, PackageManager packageManager, String packageName, int flags, ExternalPrivacy privacy)
            throws PackageManager.NameNotFoundException;
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context);
    String getSSID(Context  context);
    WifiInfo getWifiInfo(Context context);
}
