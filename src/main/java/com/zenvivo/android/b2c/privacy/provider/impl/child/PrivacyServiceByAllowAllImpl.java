/*
 * Answers each PrivacyLevelService query by going straight to the device APIs or the shared
 * utility helpers on every call, with no caching and no filtering. Each method first writes an
 * info line through PrivacyLog naming the query, then delegates and returns the result unchanged.
 * The telephony helpers receive 2 as their last argument, where the cache-allowed level passes 1.
 * The class holds no fields, so its methods can be called in any order.
 */
package com.zenvivo.android.b2c.privacy.provider.impl.child;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyLevelService;
import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;
import com.zenvivo.android.b2c.privacy.provider.utils.MacAddressUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.PackageUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.TelephonyUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.WifiUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;

public class PrivacyServiceByAllowAllImpl implements PrivacyLevelService {
    @Override
    @SuppressLint("MissingPermission")
    public String getIMEILessThanO(Context context, TelephonyManager mTelephonyMgr) {
        PrivacyLog.i("AllowAllImpl getIMEILessThanO");
        // Delegates with 2 as the trailing argument and returns whatever TelephonyUtil gives back,
        // without storing it.
        return TelephonyUtil.getIMEILessThanO(context, mTelephonyMgr, 2);
    }

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager mTelephonyMgr, int slotIndex) {
        PrivacyLog.i("AllowAllImpl getIMEILessThanO by index");
        // Same delegation as the two-argument form but for one SIM slot: the slot index passes
        // through untouched, followed by the same trailing 2.
        return TelephonyUtil.getIMEILessThanO(context, mTelephonyMgr, slotIndex, 2);
    }

    @Override
    public String getAndroidId(Context context, ExternalPrivacy externalPrivacy) {
        PrivacyLog.i("AllowAllImpl getAndroidId");
        // An ExternalPrivacy supplied by the caller takes priority, and its value is returned as
        // is without reading system settings at all.
        if (externalPrivacy != null) {
            PrivacyLog.i("AllowAllImpl externalPrivacy getAndroidId");
            return externalPrivacy.getAndroidId();
        }
        // Concatenating with the empty string turns a null from Settings.Secure.getString into the
        // four-character text "null", so this path never returns null.
        return "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    @Override
    public String getBSSID(Context context) {
        PrivacyLog.i("AllowAllImpl getBSSID");
        return WifiUtil.getBSSID(context);
    }

    @Override
    public byte[] getHardwareAddress(Context context, NetworkInterface ni) {
        PrivacyLog.i("AllowAllImpl getHardwareAddress");
        try {
            return ni.getHardwareAddress();
        } catch (SocketException e) {
            PrivacyLog.e("AllowAllImpl getHardwareAddress error:"+ Log.getStackTraceString(e));
            // A failure to read the interface yields a fresh one-byte array holding zero instead
            // of a thrown exception, the same value the not-allowed level returns.
            return new byte[1];
        }
    }

    @Override
    public String getICCID(Context context) {
        PrivacyLog.i("AllowAllImpl getICCID");
        return TelephonyUtil.getICCID(context, 2);
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getIMEI(Context context) {
        PrivacyLog.i("AllowAllImpl getIMEI");
        return TelephonyUtil.getDeviceId(context, 2);
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getIMSI(Context context) {
        PrivacyLog.i("AllowAllImpl getIMSI");
        return TelephonyUtil.getSubscriberId(context, 2);
    }

    @Override
    public String getIccidBySub(Context context, SubscriptionInfo subscriptionInfo) {
        PrivacyLog.i("AllowAllImpl getIccidBySub");
        return TelephonyUtil.getIccidBySub(context, subscriptionInfo, 2);
    }

    @Override
    public List<PackageInfo> getInstallAppList(Context context, int flag) {
        PrivacyLog.i("AllowAllImpl getInstallAppList");
        // The flag is passed on to PackageUtil unchanged, and each call lists the packages anew.
        return PackageUtil.getInstalledPackages(context, flag);
    }

    @Override
    public String getMacAddress(Context context) {
        PrivacyLog.i("AllowAllImpl getMacAddress");
        return MacAddressUtil.getMacAddress(context);
    }

    @Override
    public PackageInfo getPackageInfo(Context context, PackageManager pm, String packageName, int flag, ExternalPrivacy externalPrivacy) throws PackageManager.NameNotFoundException {
        PrivacyLog.i("AllowAllImpl getPackageInfo");
        // Goes straight to the given PackageManager; externalPrivacy is not consulted, and a
        // NameNotFoundException propagates to the caller.
        return pm.getPackageInfo(packageName, flag);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        PrivacyLog.i("AllowAllImpl getRunningAppProcesses");
        return PackageUtil.getRunningAppProcesses(context);
    }

    @Override
    public String getSSID(Context context) {
        PrivacyLog.i("AllowAllImpl getSSID");
        return WifiUtil.getSSID(context);
    }

    @Override
    public WifiInfo getWifiInfo(Context context) {
        PrivacyLog.i("AllowAllImpl getWifiInfo");
        return WifiUtil.getWifiInfo(context);
    }
}
