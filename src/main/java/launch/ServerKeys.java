/*
 * Each getter returns one of two fixed id strings, chosen by whether the app is debuggable; that
 * flag is read once and cached for the process.
 */
package launch;

import com.ellevik.scannerhd.core.base.BaseApplication;

import app.file.AppInfoUtil;

public class ServerKeys {
    private static Boolean cachedDomestic;

    public static final String getPrimaryId() {
        return isDomestic() ? "YOUR_APP_ID_1" : "YOUR_APP_ID_2";
    }

    public static final String getSecondaryKey() {
        return isDomestic() ? "YOUR_AD_ID_1" : "YOUR_AD_ID_2";
    }

    public static final String getSecretKey() {
        return isDomestic() ? "YOUR_AD_ID_1" : "YOUR_AD_ID_3";
    }

    /**
     * The flag is cached in a Boolean, with null meaning not yet read.
     */
    private static boolean isDomestic() {
        if (cachedDomestic == null) {
            cachedDomestic = AppInfoUtil.isDebuggable(BaseApplication.getInstance());
        }
        return cachedDomestic;
    }
}
