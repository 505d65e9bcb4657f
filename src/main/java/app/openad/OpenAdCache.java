/*
 * Keeps a single OpenAdResult in a key-value store under the app's open-ad directory, under one
 * fixed key, so it can be saved, read back and removed between launches. Each call opens the store
 * for that directory again.
 */
package app.openad;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.OpenAdResult;

import app.file.AppDirs;

import cache.KeyValueStore;

import java.io.File;

public class OpenAdCache {
    private static File cacheDir() {
        return AppDirs.getOpenAdDir(BaseApplication.getInstance());
    }

    public static OpenAdResult getOpenAd() {
        // Returns null when nothing is stored under the key or the stored object is not an
        // OpenAdResult.
        Object cached = KeyValueStore.get(cacheDir()).getAsObject("open_ad_cache_key");
        if (cached != null && cached instanceof OpenAdResult) {
            return (OpenAdResult) cached;
        }
        return null;
    }

    public static void clearOpenAd() {
        KeyValueStore.get(cacheDir()).remove("open_ad_cache_key");
    }

    public static void saveOpenAd(OpenAdResult openAdResult) {
        if (openAdResult != null) {
            // The lifetime is 100 years in seconds, 3,153,600,000, which is above the int maximum,
            // so the 100L keeps the product in long.
            KeyValueStore.get(cacheDir()).put("open_ad_cache_key", openAdResult, 100L * 365 * 24 * 60 * 60);
        }
    }
}
