package com.zenvivo.android.b2c.privacy.provider;

/**
 * Allow level for each kind of device data: 0 not allowed, 1 cached value allowed, 2 allow all.
 * A built config allows nothing until the levels are raised.
 */
public class PrivacyConfig {
    public int allowLevelAndroidID;
    public int allowLevelMacAddress;
    public int allowLevelIMEI;
    public int allowLevelIMSI;
    public int allowLevelICCID;
    public int allowLevelWIFI;
    public int allowLevelInstallAppList;
    public int allowLevelRunningAppList;

    public static class Builder {
        public PrivacyConfig build() {
            return new PrivacyConfig();
        }
    }
}
