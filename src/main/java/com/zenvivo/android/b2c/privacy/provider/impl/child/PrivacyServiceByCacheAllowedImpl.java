/*
 * Serves each privacy query once and then hands back the remembered answer, so the device is asked
 * as seldom as possible. String identifiers live in one map under fixed keys, with a slot index or
 * subscription id appended where the query takes one; package info has its own map keyed by
 * package name, and the installed list, running list, last hardware address and Wi-Fi info each
 * sit in their own field. Most getters are synchronized on the instance, so their check-then-fill
 * steps do not interleave. The MAC address and Android ID are also persisted through SPUtil with a
 * one-day lifetime, and the Wi-Fi info expires after three seconds.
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
import android.text.TextUtils;
import android.util.Log;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyLevelService;
import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;
import com.zenvivo.android.b2c.privacy.provider.utils.MacAddressUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.PackageUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.SPUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.TelephonyUtil;
import com.zenvivo.android.b2c.privacy.provider.utils.WifiUtil;

import java.lang.ref.SoftReference;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyServiceByCacheAllowedImpl implements PrivacyLevelService {

    /**
     * Keys into privacyCacheMaps; the less-than-O and by-sub keys also act as prefixes for
     * per-slot and per-subscription entries.
     */
    private static final String IMEI_KEY_LESS_THAN_O = "imei_key_less_than_o";
    private static final String IMEI_KEY = "imei_key";
    private static final String ANDROID_ID_KEY = "android_id_key";
    private static final String MAC_ADDRESS_KEY = "mac_address_key";
    private static final String IMSI_KEY = "imsi_key";
    private static final String ICCID_KEY = "iccid_key";
    private static final String ICCID_KEY_BY_SUB = "iccid_key_by_sub";

    private static final String DEFAULT_VALUE = "";


    /**
     * Only a null lookup counts as a miss, so a cached empty string is served as is, while a
     * helper that returned null is asked again on the next call.
     */
    private final Map<String, String> privacyCacheMaps = new HashMap<>();
    private final Map<String, PackageInfo> packageInfoCacheMaps = new HashMap<>();

    /**
     * Filled on the first getInstallAppList call and never cleared by this class.
     */
    private List<PackageInfo> installList;

    /**
     * Together with hardwareAddressName this remembers a single entry, the last interface read, so
     * only a repeat query for that same interface name is served from memory.
     */
    private byte[] hardwareAddress = null;

    private String hardwareAddressName = null;

    private List<ActivityManager.RunningAppProcessInfo> runningList;

    @SuppressLint("MissingPermission")
    @Override
    public synchronized String getIMEILessThanO(Context context, TelephonyManager mTelephonyMgr) {
        String imei_value = privacyCacheMaps.get(IMEI_KEY_LESS_THAN_O);
        if (imei_value == null) {
            imei_value = TelephonyUtil.getIMEILessThanO(context, mTelephonyMgr, 1);
            privacyCacheMaps.put(IMEI_KEY_LESS_THAN_O, imei_value);
        }
        return imei_value;
    }

    @Override
    public synchronized String getIMEILessThanO(Context context, TelephonyManager mTelephonyMgr, int slotIndex) {
        // Each slot has its own entry, for example slot 1 is stored under
        // "imei_key_less_than_o_1", so slots never share a value.
        String imei_value = privacyCacheMaps.get(IMEI_KEY_LESS_THAN_O + "_" + slotIndex);
        if (imei_value == null) {
            imei_value = TelephonyUtil.getIMEILessThanO(context, mTelephonyMgr, slotIndex, 1);
            privacyCacheMaps.put(IMEI_KEY_LESS_THAN_O + "_" + slotIndex, imei_value);
        }
        return imei_value;
    }

    /**
     * Time in milliseconds of the last Wi-Fi read; zero until the first read.
     */
    private long WIFI_INFO_INIT_TIME = 0;

    private boolean checkWifiUpdateTime() {
        long nowTime = System.currentTimeMillis();
        // True while fewer than 3000 ms have passed since the last read: read at 10,000 and asked
        // again at 12,500 gives 2,500, so the cached object is reused; at 13,000 the difference is
        // 3,000 and a fresh read follows.
        return (nowTime - WIFI_INFO_INIT_TIME) < 3000;
    }

    /**
     * A soft reference lets the garbage collector drop the cached WifiInfo under memory pressure;
     * a cleared reference is handled like an expired one.
     */
    private SoftReference<WifiInfo> wifiInfoSoft;

    @Override
    public synchronized WifiInfo getWifiInfo(Context context) {
        try {
            if (wifiInfoSoft != null && checkWifiUpdateTime()) {
                WifiInfo wifiInfo = wifiInfoSoft.get();
                if (wifiInfo != null) {
                    return wifiInfo;
                }
            }
            // Reached on first use, after the three-second window, or after the reference was
            // cleared; the timestamp is reset only here, so reuse never extends the window.
            WifiInfo wifiInfo = WifiUtil.getWifiInfo(context);
            wifiInfoSoft = new SoftReference<>(wifiInfo);
            WIFI_INFO_INIT_TIME = System.currentTimeMillis();
            return wifiInfo;
        } catch (Exception e) {
            // Any exception, including one from WifiUtil, is logged and turned into null, which
            // getSSID and getBSSID map to the empty string.
            PrivacyLog.e("getWifiInfo error:"+Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public String getSSID(Context context) {
        // Goes through the cached WifiInfo, so SSID and BSSID asked within three seconds of each
        // other normally come from the same snapshot.
        WifiInfo wifiInfo=getWifiInfo(context);
        if(wifiInfo!=null){
            return wifiInfo.getSSID();
        }
        return DEFAULT_VALUE;
    }

    @Override
    public String getBSSID(Context context) {
        WifiInfo wifiInfo=getWifiInfo(context);
        if(wifiInfo!=null){
            return  wifiInfo.getBSSID();
        }
        return DEFAULT_VALUE;

    }

    @Override
    public synchronized byte[] getHardwareAddress(Context context, NetworkInterface ni) {
        PrivacyLog.i("AllowAllImpl getHardwareAddress");
        try {
            // A different interface name, or no stored array, forces a new read that replaces the
            // single remembered entry; a null result is never served from memory because the check
            // needs a non-null array.
            if(hardwareAddress!=null && ni.getName().equals(hardwareAddressName)){
                return hardwareAddress;
            }
            hardwareAddress = ni.getHardwareAddress();
            hardwareAddressName = ni.getName();
            return hardwareAddress;
        } catch (SocketException e) {
            PrivacyLog.e("AllowAllImpl getHardwareAddress error:"+Log.getStackTraceString(e));
            // A read failure returns one zero byte and leaves the earlier entry in place.
            return new byte[1];
        }
    }

    @Override
    public synchronized String getICCID(Context context) {
        String iccidValue = privacyCacheMaps.get(ICCID_KEY);
        if (iccidValue == null) {
            iccidValue = TelephonyUtil.getICCID(context, 1);
            privacyCacheMaps.put(ICCID_KEY, iccidValue);
        }
        return iccidValue;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized String getIMEI(Context context) {
        String imei_value = privacyCacheMaps.get(IMEI_KEY);
        if (imei_value == null) {
            imei_value = TelephonyUtil.getDeviceId(context, 1);
            privacyCacheMaps.put(IMEI_KEY, imei_value);
        }
        return imei_value;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized String getIMSI(Context context) {
        String imsi_value = privacyCacheMaps.get(IMSI_KEY);
        if (imsi_value == null) {
            imsi_value = TelephonyUtil.getSubscriberId(context,1);
            privacyCacheMaps.put(IMSI_KEY, imsi_value);
        }
        return imsi_value;
    }

    @Override
    public synchronized String getIccidBySub(Context context, SubscriptionInfo subscriptionInfo) {
        // Without subscription info every caller shares the plain key; otherwise the subscription
        // id is appended, so id 3 gives "iccid_key_by_sub_3".
        String subKey = subscriptionInfo == null ? ICCID_KEY_BY_SUB
                : ICCID_KEY_BY_SUB + "_" + subscriptionInfo.getSubscriptionId();
        String iccidValue = privacyCacheMaps.get(subKey);
        if (iccidValue == null) {
            iccidValue = TelephonyUtil.getIccidBySub(context, subscriptionInfo, 1);
            privacyCacheMaps.put(subKey, iccidValue);
        }
        return iccidValue;
    }

    @Override
    public List<PackageInfo> getInstallAppList(Context context, int flag) {
        // The flag is used only on the first call; later calls get the same list whatever flag
        // they pass. A null result becomes an empty list, so callers never see null and the helper
        // is not asked again.
        if (installList == null) {
            installList = PackageUtil.getInstalledPackages(context, flag);
            if (installList == null) {
                installList = new ArrayList<>();
            }
        }
        return installList;
    }

    /**
     * 获取mac地址
     */
    @Override
    public synchronized String getMacAddress(Context context) {
        try {
            String macAddressValue = privacyCacheMaps.get(MAC_ADDRESS_KEY);
            if (macAddressValue == null) {
                //判断该地址是否已经过去一天，如果没有，直接使用sp里存储的数据。
                long oldTime = SPUtil.getLongSPValue(context, "_app_privacy_provider_key", "_app_privacy_provider_mac_address");
                long newTime = System.currentTimeMillis();
                // 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int. A value stored at time
                // T and asked for at T plus ten hours gives 36,000,000, under the limit, so the
                // stored string is reused.
                if(newTime - oldTime < 24 * 60 * 60* 1000){
                    macAddressValue = SPUtil.getStringSPValue(context, "_app_privacy_provider_key","_app_privacy_provider_mac_address_str","");
                }
                // An empty stored string or an expired entry leads to a fresh read whose value and
                // time are written back, restarting the one-day window.
                if (TextUtils.isEmpty(macAddressValue)) {
                    macAddressValue = MacAddressUtil.getMacAddress(context);
                    SPUtil.saveLongSPValue(context, "_app_privacy_provider_key","_app_privacy_provider_mac_address",newTime);
                    SPUtil.saveStringSPValue(context, "_app_privacy_provider_key","_app_privacy_provider_mac_address_str",macAddressValue);
                }
                // Once in the map the value lasts for the life of this object, even past the
                // one-day window, because the map is checked first.
                privacyCacheMaps.put(MAC_ADDRESS_KEY, macAddressValue);
            }
            return macAddressValue;
        }catch (Exception e){
            // Any failure, including one from SPUtil, is logged and yields the empty string
            // without filling the map, so the next call tries again.
            PrivacyLog.e("ThsPrivacy", e);
        }
        return DEFAULT_VALUE;
    }

    @Override
    public synchronized PackageInfo getPackageInfo(Context context, PackageManager pm, String packageName, int flag, ExternalPrivacy externalPrivacy) throws PackageManager.NameNotFoundException {
        // Keyed by package name only, so a later call with other flags gets the first call's
        // result. A NameNotFoundException escapes before the put, leaving nothing cached for that
        // name.
        PackageInfo value = packageInfoCacheMaps.get(packageName);
        if (value == null) {
            value = pm.getPackageInfo(packageName, flag);
            packageInfoCacheMaps.put(packageName, value);
        }
        return value;
    }

    @Override
    public synchronized String getAndroidId(Context context, ExternalPrivacy externalPrivacy) {
        try {
            String androidIdValue = privacyCacheMaps.get(ANDROID_ID_KEY);
            if (androidIdValue != null) {
                return androidIdValue;
            }
            //判断该地址是否已经过去一天，如果没有，直接使用sp里存储的数据。
            long oldTime = SPUtil.getLongSPValue(context, "_app_privacy_provider_key", "_app_privacy_provider_android_id");
            long newTime = System.currentTimeMillis();
            if(newTime - oldTime < 24 * 60 * 60* 1000){
                androidIdValue = SPUtil.getStringSPValue(context, "_app_privacy_provider_key","_app_privacy_provider_android_id_str","");
            }
            if (TextUtils.isEmpty(androidIdValue)) {
                // ExternalPrivacy takes priority over the system setting, but only when no stored
                // value from the last day exists.
                if (externalPrivacy != null) {
                    androidIdValue = externalPrivacy.getAndroidId();
                } else {
                    androidIdValue = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                SPUtil.saveLongSPValue(context, "_app_privacy_provider_key","_app_privacy_provider_android_id",newTime);
                SPUtil.saveStringSPValue(context, "_app_privacy_provider_key","_app_privacy_provider_android_id_str",androidIdValue);
            }
            // Stored even when empty, so an empty ID is not looked up again while this object
            // lives.
            privacyCacheMaps.put(ANDROID_ID_KEY, androidIdValue);
            return androidIdValue;
        }catch (Exception e){
            PrivacyLog.e("ThsPrivacy", e);
        }
        return DEFAULT_VALUE;
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        // Same one-time fill as getInstallAppList: the first list, or an empty one if the helper
        // returned null, is returned to all later callers.
        if (runningList == null) {
            runningList = PackageUtil.getRunningAppProcesses(context);
            if (runningList == null) {
                runningList = new ArrayList<>();
            }
        }
        return runningList;
    }
}
