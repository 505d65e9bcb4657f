/*
 * Stands in for a real PrivacyService when PrivacyInstanceHolder has no usable instance, either
 * because no config was ever registered or because a null config was passed. Every method logs the
 * same warning and then returns an empty string, null, a one-byte array or nothing, without
 * touching the device. getPackageInfo is the one exception: it throws NameNotFoundException, so
 * callers see the same failure path as for a missing package.
 */
package com.zenvivo.android.b2c.privacy.provider.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyService;
import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;

import java.net.NetworkInterface;
import java.util.List;

public class ErrorImpl implements PrivacyService {
    /**
     * Text of every warning here, and the prefix of the exception message built in getPackageInfo.
     */
    private static final String ERROR = "init error";

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager manager) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager manager, int slotId) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public String getAndroidId(Context context, ExternalPrivacy privacy) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public String getBSSID(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public byte[] getHardwareAddress(Context context, NetworkInterface networkInterface) {
        PrivacyLog.w(ERROR);
        // A one-element array holding 0, not null. This matches what PrivacyServiceImpl returns
        // when reading the interface fails, so callers get the same shape in both cases.
        return new byte[1];
    }

    @Override
    public String getICCID(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public String getIMEI(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public String getIMSI(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public String getIccidBySub(Context context, SubscriptionInfo subscriptionInfo) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public List<PackageInfo> getInstallAppList(Context context, int flags) {
        PrivacyLog.w(ERROR);
        // Returns null rather than an empty list, so callers must null-check the result before
        // iterating.
        return null;
    }

    @Override
    public String getMacAddress(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public PackageInfo getPackageInfo(Context context, PackageManager packageManager, String packageName, int flags, ExternalPrivacy privacy)
            throws PackageManager.NameNotFoundException {
        PrivacyLog.w(ERROR);
        // A null packageName is replaced with fixed text. For example, "com.a" gives the message
        // "init error:com.a", and null gives "init error:packageName is null".
        String name = packageName == null ? "packageName is null" : packageName;
        throw new PackageManager.NameNotFoundException(ERROR + ":" + name);
    }

    @Override
    public PrivacyConfig getPrivacyConfig() {
        PrivacyLog.w(ERROR);
        // No config exists in this state, so callers must check for null before reading any level
        // field.
        return null;
    }

    @Override
    public String getProcessName(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        PrivacyLog.w(ERROR);
        // Returns null, like getInstallAppList, so the caller must check the result.
        return null;
    }

    @Override
    public String getSSID(Context context) {
        PrivacyLog.w(ERROR);
        return "";
    }

    @Override
    public WifiInfo getWifiInfo(Context context) {
        PrivacyLog.w(ERROR);
        return null;
    }

    @Override
    public void updatePrivacyConfig(PrivacyConfig config) {
        // The given config is discarded and nothing is stored, so a later get() on the holder
        // still returns this object.
        PrivacyLog.w(ERROR);
    }

    @Override
    public void setLogEnabled(boolean logEnabled) {
        // The logging switch is left unchanged; only the warning is written.
        PrivacyLog.w(ERROR);
    }
}
