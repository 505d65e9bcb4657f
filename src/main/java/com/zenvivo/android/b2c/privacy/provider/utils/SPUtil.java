/*
 * Each call opens the named preferences file in private mode and reads or writes a single key.
 */
package com.zenvivo.android.b2c.privacy.provider.utils;

import android.content.Context;

/**
 * Shared-preference reads and writes of the provider's cached values.
 */
public class SPUtil {
    public static long getLongSPValue(Context context, String name, String key) {
        // An absent key reads as 0, so it can't be told apart from a stored zero.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static String getStringSPValue(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveLongSPValue(Context context, String name, String key, long value) {
        // apply() updates the in-memory value at once and writes to disk in the background, with
        // no result to check.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void saveStringSPValue(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
