/*
 * Static helpers that read this app's version code and version name, the device's Android ID,
 * model, brand and OS release, and the app's debuggable flag. Package lookups go through
 * PrivacyProxy with the application context's PackageManager. Failures are caught and become
 * fallback values (0, empty string or false) rather than being thrown.
 */
package app.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

public class AppInfoUtil {

    /**
     * Returns 0 when the lookup throws, so a caller cannot tell a failed lookup from a real
     * version code of 0.
     */
    public static int getVersionCode(Context contex) {
        int version = 0;
        try {
            PackageManager manager = contex.getApplicationContext().getPackageManager();
            PackageInfo info = PrivacyProxy.getPackageInfo(manager, contex.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context contex) {
        String version = "";
        try {
            PackageManager manager = contex.getApplicationContext().getPackageManager();
            PackageInfo info = PrivacyProxy.getPackageInfo(manager, contex.getPackageName(), 0);
            version = info.versionName;
            // A null or empty versionName becomes the empty string, the same value that is
            // returned when the lookup throws.
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAndroidId(Context context) {
        try {
            // An exception from the secure-settings read is logged and turned into an empty
            // string, not null.
            return PrivacyProxy.getSecureString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getModel() {
        return Build.MODEL;

    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isDebuggable(Context context) {
        try {
            // Tests only the FLAG_DEBUGGABLE bit of the application flags, and any exception gives
            // false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        } catch (Exception ignored) {

        }
        return false;
    }

    public static boolean isEmulator() {
        return false;
    }

    public static boolean isVersionAbove(Context mContext, int version) {
        // True only when the given version is strictly greater than the installed code. For
        // example 12 against an installed 10 gives true, and 10 against 10 gives false. If the
        // lookup fails the installed code reads as 0, so any positive argument gives true.
        return version > AppInfoUtil.getVersionCode(mContext);
    }

}
