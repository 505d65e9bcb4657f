/*
 * Two thin system reads that give null instead of throwing, so every caller must check for null.
 */
package com.zenvivo.android.b2c.privacy.provider.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Installed packages and running processes from the system; null when the system refuses.
 */
public class PackageUtil {
    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        try {
            // Any exception from the package manager is swallowed here, not only a refusal.
            return context.getPackageManager().getInstalledPackages(flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null when the activity service is missing; the platform's own list may also be null.
        return manager == null ? null : manager.getRunningAppProcesses();
    }
}
