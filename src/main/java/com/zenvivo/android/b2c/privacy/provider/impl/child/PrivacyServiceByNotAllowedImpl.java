/*
 * Answers every privacy query without touching the device: string identifiers come back as the
 * empty string, lists as new empty lists, WifiInfo as null, the hardware address as a one-byte
 * zero array, and package lookups as a thrown NameNotFoundException. Each method logs a
 * "NotAllowed" line first and then returns its fixed answer. The class holds no state, so call
 * order does not matter.
 */
package com.zenvivo.android.b2c.privacy.provider.impl.child;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyLevelService;
import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

public class PrivacyServiceByNotAllowedImpl implements PrivacyLevelService {

    /**
     * Returned for every string identifier, so callers always get a non-null value they can test
     * with isEmpty.
     */
    private static final String DEFAULT_VALUE = "";

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager mTelephonyMgr) {
        PrivacyLog.i("NotAllowed getIMEILessThanO");
        return DEFAULT_VALUE;
    }

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager mTelephonyMgr, int slotIndex) {
        PrivacyLog.i("NotAllowed getIMEILessThanO by index");
        return DEFAULT_VALUE;
    }

    @Override
    public String getAndroidId(Context context, ExternalPrivacy externalPrivacy) {
        PrivacyLog.i("NotAllowed getAndroidId");
        return DEFAULT_VALUE;
    }

    @Override
    public String getBSSID(Context context) {
        PrivacyLog.i("NotAllowed getBSSID");
        return DEFAULT_VALUE;
    }

    @Override
    public byte[] getHardwareAddress(Context context, NetworkInterface ni) {
        PrivacyLog.i("NotAllowed getHardwareAddress");
        // A fresh one-byte array holding zero rather than null, the same value the other levels
        // give when reading the interface fails.
        return new byte[1];
    }

    @Override
    public String getICCID(Context context) {
        PrivacyLog.i("NotAllowed getICCID");
        return DEFAULT_VALUE;
    }

    @Override
    public String getIMEI(Context context) {
        PrivacyLog.i("NotAllowed getIMEI");
        return DEFAULT_VALUE;
    }

    @Override
    public String getIMSI(Context context) {
        PrivacyLog.i("NotAllowed getIMSI");
        return DEFAULT_VALUE;
    }

    @Override
    public String getIccidBySub(Context context, SubscriptionInfo subscriptionInfo) {
        PrivacyLog.i("NotAllowed getIccidBySub");
        return DEFAULT_VALUE;
    }

    @Override
    public List<PackageInfo> getInstallAppList(Context context, int flag) {
        PrivacyLog.i("NotAllowed getInstallAppList");
        // A new list on each call, so a caller that adds to it does not change what later calls
        // return.
        return new ArrayList<>();
    }

    @Override
    public String getMacAddress(Context context) {
        PrivacyLog.i("NotAllowed getMacAddress");
        return DEFAULT_VALUE;
    }

    @Override
    public PackageInfo getPackageInfo(Context context, PackageManager pm, String packageName, int flag, ExternalPrivacy externalPrivacy) throws PackageManager.NameNotFoundException {
        PrivacyLog.i("NotAllowed getPackageInfo");
        String name = "";
        // The message names the requested package, or says it is null, so for package "a.b" it
        // reads "not find packageName:a.b"; the exception is always thrown and nothing is
        // returned.
        if(packageName==null){
            name = "packageName is null";
        }else{
            name = packageName;
        }
        PackageManager.NameNotFoundException exception = new PackageManager.NameNotFoundException("not find packageName:"+name);
        throw exception;
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        PrivacyLog.i("NotAllowed getRunningAppProcesses");
        // A new empty list on each call, matching getInstallAppList.
        return new ArrayList<>();
    }

    @Override
    public String getSSID(Context context) {
        PrivacyLog.i("NotAllowed getSSID");
        return DEFAULT_VALUE;
    }

    @Override
    public WifiInfo getWifiInfo(Context context) {
        PrivacyLog.i("NotAllowed getWifiInfo");
        // Null rather than an empty object, so callers must check before use.
        return null;
    }
}
