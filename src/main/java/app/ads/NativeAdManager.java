/*
 * Keeps one shared manager that loads native ads through a loader chosen by startup state. Each
 * loadAd call recomputes currentKey from StartupGate, then reuses or creates the loader cached
 * under that key. getNativeAd, onAdShown and destroyNativeAd act on whichever loader the latest
 * key selects, so until loadAd has cached one they only log an error.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.adlistener.NativeAdListener;
import ads2.AdContract;
import ads2.AdLoader;
import ads2.NoopAd;
import launch.StartupGate;
import logging.Logger;

public class NativeAdManager {
    private static NativeAdManager instance;

    /**
     * Creates the shared instance on first use, checking again under the class lock so threads
     * that race past the first check do not each construct one.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * One loader per key ("1" or "2"), created on first need and reused by later loadAd calls.
     */
    private Map<String, AdContract> loaders = new HashMap<>();
    /**
     * Empty until the first loadAd, and no loader is ever stored under the empty key.
     */
    private String currentKey = "";

    /**
     * Key "1" when startup setup is still needed, else "2"; createLoader maps "1" to a NoopAd and
     * any other key to an AdLoader.
     */
    private void updateCurrentKey(Context context) {
        boolean setupNeeded = StartupGate.isSetupNeeded();
        if (setupNeeded) {
            currentKey = "1";
        } else {
            currentKey = "2";
        }
    }

    public void loadAd(Context context, String unitId, NativeAdListener adListener) {
        Logger.debug("loadAd unitId=" + unitId);
        if (context == null) {
            Logger.error("loadAd context is null>error!");
            return;
        }
        if (TextUtils.isEmpty(unitId)) {
            Logger.error("loadAd unitId is null>error!");
            return;
        }
        // The loader cached below outlives the caller, so it is given the application context
        // rather than the caller's one.
        context = context.getApplicationContext();
        updateCurrentKey(context);
        AdContract nativeAdLoaderInter = loaders.get(currentKey);
        if (nativeAdLoaderInter == null) {
            nativeAdLoaderInter = createLoader(context, currentKey);
            loaders.put(currentKey, nativeAdLoaderInter);
        }
        nativeAdLoaderInter.loadAd(adListener);
    }

    private AdContract createLoader(Context context, String adKey) {
        if ("1".equals(adKey)) {
            return new NoopAd(context);
        } else {
            return new AdLoader(context, AdUnitIds.getNativeUnitId());
        }
    }

    public NativeAd getNativeAd(Context context) {
        AdContract nativeAdLoaderInter = loaders.get(currentKey);
        if (nativeAdLoaderInter == null) {
            Logger.error("getNativeAd:nativeAdLoaderInter is null>error!");
            return null;
        }
        nativeAdLoaderInter.getAdView();
        return null;
    }


    /**
     * 释放当前的广告
     */
    public static void destroyNativeAd() {
        Logger.debug("destoryNativeAd");
        if (instance == null) {
            return;
        }
        AdContract nativeAdLoaderInter = instance.loaders.get(instance.currentKey);
        if (nativeAdLoaderInter == null) {
            Logger.error("destoryNativeAd:nativeAdLoaderInter is null>error!");
            return;
        }
        nativeAdLoaderInter.destroy();
    }

    public void onAdShown(Context context) {
        Logger.debug("onAdShown");
        AdContract nativeAdLoaderInter = loaders.get(currentKey);
        if (nativeAdLoaderInter == null) {
            Logger.error("onAdShown:nativeAdLoaderInter is null>error!");
            return;
        }
        nativeAdLoaderInter.setLoaded(true);
    }
}
