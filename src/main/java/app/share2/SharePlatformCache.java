/*
 * Persists the share-platform map in a KeyValueStore under the key share_platform_map, in the
 * directory from AppDirs.getSignatureCacheFile. Loading returns null when nothing is stored or
 * when the stored object is not a Map.
 */
package app.share2;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;

import cache.KeyValueStore;
import app.file.AppDirs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享平台缓存
 */
public class SharePlatformCache {

    private static File getCacheDir() {
        return AppDirs.getSignatureCacheFile(BaseApplication.getInstance());
    }

    public static HashMap<String, SharePlatform> loadPlatformMap() {
        final Object data = KeyValueStore.get(getCacheDir()).getAsObject("share_platform_map");
        return data != null && data instanceof Map ? (HashMap<String, SharePlatform>) data : null;
    }

    public static void savePlatformMap(HashMap<String, SharePlatform> map) {
        // A null map is ignored, leaving any stored map in place.
        if (map != null) { // 入参校验防止出现空数据
            // The 100L factor makes the lifetime product long; its value, 3,153,600,000, exceeds
            // the int range.
            KeyValueStore.get(getCacheDir()).put("share_platform_map", map,
                100L * 365 * 24 * 60 * 60);
        }
    }
}
