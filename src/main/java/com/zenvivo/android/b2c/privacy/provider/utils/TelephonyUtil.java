/*
 * Each read uses a TelephonyManager, either the one passed in or the system's, and turns both a
 * null answer and any exception into "". Callers therefore never see null. The level argument goes
 * only into the error log line, to mark which allow level asked.
 */
package com.zenvivo.android.b2c.privacy.provider.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;

/**
 * Telephony identifiers read from the system; the level is the allow level that asked for them.
 * A refused or failed read gives "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyUtil {
    // A null manager means it is looked up from the context again on every call.
    private static TelephonyManager manager(Context context, TelephonyManager manager) {
        return manager != null ? manager : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getIMEILessThanO(Context context, TelephonyManager manager, int level) {
        try {
            // A refused permission surfaces as an exception here; it is logged with the level and
            // returned as "".
            return orEmpty(manager(context, manager).getDeviceId());
        } catch (Exception e) {
            PrivacyLog.e("getIMEILessThanO level " + level + " error:" + e);
            return "";
        }
    }

    public static String getIMEILessThanO(Context context, TelephonyManager manager, int slotIndex, int level) {
        try {
            // Same as the single-argument read, but for the SIM slot given by slotIndex.
            return orEmpty(manager(context, manager).getDeviceId(slotIndex));
        } catch (Exception e) {
            PrivacyLog.e("getIMEILessThanO slot level " + level + " error:" + e);
            return "";
        }
    }

    public static String getDeviceId(Context context, int level) {
        try {
            // Unlike the two reads above, this always fetches the system manager and asks it for
            // getImei.
            return orEmpty(manager(context, null).getImei());
        } catch (Exception e) {
            PrivacyLog.e("getDeviceId level " + level + " error:" + e);
            return "";
        }
    }

    public static String getSubscriberId(Context context, int level) {
        try {
            return orEmpty(manager(context, null).getSubscriberId());
        } catch (Exception e) {
            PrivacyLog.e("getSubscriberId level " + level + " error:" + e);
            return "";
        }
    }

    public static String getICCID(Context context, int level) {
        try {
            return orEmpty(manager(context, null).getSimSerialNumber());
        } catch (Exception e) {
            PrivacyLog.e("getICCID level " + level + " error:" + e);
            return "";
        }
    }

    public static String getIccidBySub(Context context, SubscriptionInfo subscriptionInfo, int level) {
        try {
            // Reads from the given subscription rather than a TelephonyManager; a null
            // subscriptionInfo throws and so also gives "".
            return orEmpty(subscriptionInfo.getIccId());
        } catch (Exception e) {
            PrivacyLog.e("getIccidBySub level " + level + " error:" + e);
            return "";
        }
    }
}
