/*
 * Holds the ad app id and unit ids and chooses between test and release ids according to whether
 * the app is debuggable. createAdsView picks the banner loader class from StartupGate. isEnabled
 * answers per-key ad switches and treats anything not configured as on. init passes the app id to
 * AdsView.initSdk.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import banner.BannerAdLoader;
import adview.DefaultAdBannerView;
import adview.GdtAdBannerView;

import app.file.AppInfoUtil;

import launch.StartupGate;

import java.util.Map;

public class AdManager {

    public static String appId = "ca-app-pub-3940256099942544~3347511713";

    /*
        admob 测试  banner id
     */
    public static String testBannerId = "ca-app-pub-3940256099942544/6300978111";

    /* 上线使用的 banner id */
    public static String bannerId = "YOUR_ADMOB_BANNER_UNIT_ID";

    /* 上线使用的 splash id */
    public static String splashId = "YOUR_ADMOB_SPLASH_UNIT_ID";

    private Map<String, Boolean> switches;

    private static AdManager instance;

    /**
     * When StartupGate reports that setup is needed this returns a GdtAdBannerView; otherwise it
     * returns a DefaultAdBannerView. Both are returned as BannerAdLoader.
     */
    public static BannerAdLoader createAdsView(Activity activity) {
        if (StartupGate.isSetupNeeded()) {
            return new GdtAdBannerView(activity);
        } else {
            return new DefaultAdBannerView(activity);
        }
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * A debuggable build gets testBannerId and any other build gets bannerId.
     */
    public static String getBannerId(Context context) {
        if (AppInfoUtil.isDebuggable(context)) {
            return testBannerId;
        }
        return bannerId;
    }

    public static String getSplashId(Context context) {
        if (AppInfoUtil.isDebuggable(context)) {
            return testBannerId;
        }
        return splashId;
    }

    public void init(Context context) {
        AdsView.initSdk(context, appId);
    }

    /**
     * Returns false only when the map exists and the key maps to false. A null map or an absent
     * key counts as enabled.
     */
    public boolean isEnabled(String key) {
        if (switches == null || !switches.containsKey(key)) {
            return true;
        }
        if (switches.get(key)) {
            return true;
        }
        return false;
    }
}
