package com.zenvivo.android.b2c.privacy.provider;

/**
 * Supplied by the host app: packages it may always look up, and its own Android ID source.
 */
public interface ExternalPrivacy {
    boolean allowPackageName(String packageName);
    String getAndroidId();
}
