package com.zenvivo.android.b2c.privacy.provider.log;

import android.util.Log;

/**
 * The provider's log; info lines are written only while enabled, warnings and errors always.
 */
public class PrivacyLog {
    private static final String TAG = "ThsPrivacy";
    private static boolean enabled;

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
