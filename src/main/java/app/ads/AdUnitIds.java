/*
 * Supplies the ad unit ids for interstitial and native ads, choosing between two fixed strings per
 * ad type by whether the running app is debuggable.
 */
package app.ads;

import com.ellevik.scannerhd.core.base.BaseApplication;

import app.file.AppInfoUtil;

/**
 * 获取各自app的广告id这里封一层，放到此java文件中
 */
public class AdUnitIds {
    public static String getInterstitialUnitId() {
        // Checked on every call, so the result follows the build's debuggable flag.
        boolean debuggable = AppInfoUtil.isDebuggable(BaseApplication.getInstance());
        if (debuggable) {
            return "ca-app-pub-3940256099942544/2247696110";
        }
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    public static String getNativeUnitId() {
        boolean debuggable = AppInfoUtil.isDebuggable(BaseApplication.getInstance());
        if (debuggable) {
            return "ca-app-pub-3940256099942544/2247696110";
        }
        return "YOUR_NATIVE_AD_UNIT_ID";
    }
}
