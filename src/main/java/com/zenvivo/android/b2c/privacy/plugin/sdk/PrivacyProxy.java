package com.zenvivo.android.b2c.privacy.plugin.sdk;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyResolver;

/**
 * What the app calls in place of the system's lookups: each goes through the registered privacy
 * service, which answers by the allow level of its kind of data.
 */
public class PrivacyProxy {
    private static Application application;
    private static ExternalPrivacy externalPrivacy;

    public static void init(Application app, ExternalPrivacy privacy) {
        application = app;
        externalPrivacy = privacy;
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return PrivacyResolver.getService().getPackageInfo(application, packageManager, packageName, flags, externalPrivacy);
    }

    public static String getSecureString(ContentResolver resolver, String name) {
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            return PrivacyResolver.getService().getAndroidId(application, externalPrivacy);
        }
        return Settings.Secure.getString(resolver, name);
    }
}
