/*
 * Routes each privacy-sensitive read to one of three delegates, chosen on every call from the
 * level field that the current PrivacyConfig holds for that kind of data. Because the level is
 * read per call, replacing the config through updatePrivacyConfig changes routing for the very
 * next request. Some requests skip the level check. getHardwareAddress reads interfaces other than
 * wlan0 directly. getPackageInfo answers directly for the app's own package and for packages the
 * ExternalPrivacy allows. getProcessName is never gated.
 */
package com.zenvivo.android.b2c.privacy.provider.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyLevelService;
import com.zenvivo.android.b2c.privacy.provider.PrivacyService;
import com.zenvivo.android.b2c.privacy.provider.impl.child.PrivacyServiceByAllowAllImpl;
import com.zenvivo.android.b2c.privacy.provider.impl.child.PrivacyServiceByCacheAllowedImpl;
import com.zenvivo.android.b2c.privacy.provider.impl.child.PrivacyServiceByNotAllowedImpl;
import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;
import com.zenvivo.android.b2c.privacy.provider.utils.MainProcessUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;

public class PrivacyServiceImpl implements PrivacyService {
    /**
     * Must be non-null whenever a routed method runs, since each one reads a level field from it.
     */
    protected  PrivacyConfig config;

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager manager) {
        PrivacyLog.i("impl getIMEILessThanO");
        // The IMEI level governs getIMEI and both getIMEILessThanO overloads alike.
        return getService(config.allowLevelIMEI).getIMEILessThanO(context, manager);
    }

    @Override
    public String getIMEILessThanO(Context context, TelephonyManager manager, int slotId) {
        PrivacyLog.i("impl getIMEILessThanO by index");
        return getService(config.allowLevelIMEI).getIMEILessThanO(context, manager, slotId);
    }

    /**
     * The three delegates are built once and reused for every call; only config decides which one
     * answers.
     */
    public PrivacyServiceImpl(PrivacyConfig config){
        this.config = config;
        this.allowAllServer = new PrivacyServiceByAllowAllImpl();
        this.allowedCacheServer = new PrivacyServiceByCacheAllowedImpl();
        this.notAllowedServer = new PrivacyServiceByNotAllowedImpl();
    }
    private final PrivacyServiceByAllowAllImpl allowAllServer;
    private final PrivacyServiceByCacheAllowedImpl allowedCacheServer;
    private final PrivacyServiceByNotAllowedImpl notAllowedServer;

    // Level 0: not allowed, 1: cached value allowed, 2: allow all; anything else is treated as not allowed
    private PrivacyLevelService getService(int allowLevelAndroidID) {
        // The parameter receives whichever level field the caller passes, not only the Android ID
        // level.
        if (0 == allowLevelAndroidID) {
            return notAllowedServer;
        }else{
            if (1 == allowLevelAndroidID) {
                return allowedCacheServer;
            }else{
                if (2 == allowLevelAndroidID) {
                    return allowAllServer;
                }
            }
        }
        return notAllowedServer;
    }

    @Override
    public String getAndroidId(Context context, ExternalPrivacy privacy) {
        PrivacyLog.i("impl getAndroidId");
        return getService(config.allowLevelAndroidID).getAndroidId(context, privacy);
    }

    @Override
    public String getBSSID(Context context) {
        PrivacyLog.i("impl getBSSID");
        // getBSSID, getSSID and getWifiInfo all share the Wi-Fi level.
        return getService(config.allowLevelWIFI).getBSSID(context);
    }

    @Override
    public byte[] getHardwareAddress(Context context, NetworkInterface networkInterface) {
        PrivacyLog.i("impl getHardwareAddress");
        byte[] hardwareAddress;
        try {
            // Only the wlan0 interface is gated by the MAC-address level, and any other interface
            // name is read directly. networkInterface must be non-null, because getName is called
            // on it before anything else.
            if("wlan0".equals(networkInterface.getName())){
                hardwareAddress = getService(config.allowLevelMacAddress).getHardwareAddress(context, networkInterface);
            }else{
                hardwareAddress = networkInterface.getHardwareAddress();
            }
        } catch (SocketException e) {
            // The checked SocketException can come only from the direct read, because the delegate
            // method declares none. On failure the method returns a one-byte zero array rather
            // than null.
            hardwareAddress = new byte[1];
            PrivacyLog.e("getHardwareAddress error:" + Log.getStackTraceString(e));
        }
        return hardwareAddress;
    }

    @Override
    public String getICCID(Context context) {
        PrivacyLog.i("impl getICCID");
        return getService(config.allowLevelICCID).getICCID(context);
    }

    @Override
    public String getIMEI(Context context) {
        PrivacyLog.i("impl getIMEI");
        return getService(config.allowLevelIMEI).getIMEI(context);
    }

    @Override
    public String getIMSI(Context context) {
        PrivacyLog.i("impl getIMSI");
        return getService(config.allowLevelIMSI).getIMSI(context);
    }

    @Override
    public String getIccidBySub(Context context, SubscriptionInfo subscriptionInfo) {
        PrivacyLog.i("impl getIccidBySub");
        // Both ICCID methods share one level, so they are allowed or refused together.
        return getService(config.allowLevelICCID).getIccidBySub(context,subscriptionInfo);
    }

    @Override
    public List<PackageInfo> getInstallAppList(Context context, int flags) {
        PrivacyLog.i("impl getInstallAppList");
        return getService(config.allowLevelInstallAppList).getInstallAppList(context,flags);
    }

    @Override
    public String getMacAddress(Context context) {
        PrivacyLog.i("impl getMacAddress");
        return getService(config.allowLevelMacAddress).getMacAddress(context);
    }

    @Override
    public PackageInfo getPackageInfo(Context context, PackageManager packageManager, String packageName, int flags, ExternalPrivacy privacy)
            throws PackageManager.NameNotFoundException {
        PrivacyLog.i("impl getPackageInfo");
        // The context's PackageManager is used only when the caller passed none. If both are null,
        // the next check throws.
        if(packageManager == null && context != null) {
            packageManager = context.getPackageManager();
        }

        if(packageManager == null){
            throw new PackageManager.NameNotFoundException("packageManager is null:" + packageName);
        }

        // This check runs before equals below, which would otherwise throw a NullPointerException
        // on a null name.
        if(packageName == null){
            throw new PackageManager.NameNotFoundException("packageName is null:");
        }

        // The app's own package is always readable
        if(context != null && packageName.equals(context.getPackageName())){
            return packageManager.getPackageInfo(packageName, flags);
        }

        // The ExternalPrivacy allow-list is consulted before any level. A null privacy, or a
        // package it refuses, falls through to the installed-app-list level.
        if(privacy != null){
            boolean allowPackageName = privacy.allowPackageName(packageName);
            PrivacyLog.i("impl isAllowPackageName:" + allowPackageName + ",packageName:" + packageName);
            if(allowPackageName){
                return packageManager.getPackageInfo(packageName, flags);
            }
        }
        // For example, with allowLevelInstallAppList set to 0, notAllowedServer decides. The same
        // privacy object is passed on to it.
        return getService(config.allowLevelInstallAppList).getPackageInfo(context,packageManager,packageName,flags,privacy);
    }

    @Override
    public PrivacyConfig getPrivacyConfig() {
        return config;
    }

    @Override
    public String getProcessName(Context context) {
        PrivacyLog.i("impl getProcessName");
        // Not routed through any level; it always reaches MainProcessUtil.
        return MainProcessUtil.getProcessName(context);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        PrivacyLog.i("impl getRunningAppProcesses");
        return getService(config.allowLevelRunningAppList).getRunningAppProcesses(context);
    }

    @Override
    public String getSSID(Context context) {
        PrivacyLog.i("impl getSSID");
        return getService(config.allowLevelWIFI).getSSID(context);
    }

    @Override
    public WifiInfo getWifiInfo(Context context) {
        PrivacyLog.i("impl getWifiInfo");
        return getService(config.allowLevelWIFI).getWifiInfo(context);
    }

    @Override
    public void updatePrivacyConfig(PrivacyConfig config) {
        // Not null-checked. The new config's levels take effect on the next routed call, and a
        // null config makes the next routed call fail when it reads a level.
        this.config = config;
    }

    @Override
    public void setLogEnabled(boolean logEnabled) {
        // Logging is switched through PrivacyLog and does not depend on the stored config.
        PrivacyLog.enable(logEnabled);
    }

}
