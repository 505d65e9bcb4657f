/*
 * Persists a map from string keys to integer button choices as one object in a key-value store
 * under the shared cache directory. putDefaultSelectedButton reads the whole map, sets one key and
 * writes the whole map back, so a missing or non-map entry starts a fresh map.
 */
package prefs;

import app.file.AppDirs;

import cache.KeyValueStore;

import com.ellevik.scannerhd.core.base.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DefaultButtonStore {

    public static void putDefaultSelectedButton(String key, Integer value) {
        HashMap<String, Integer> map = loadDefaultSelectedButtons();
        if (null == map) {
            map = new HashMap<>();
        }
        map.put(key, value);
        saveDefaultSelectedButtons(map);
    }

    private static File getStorageDir() {
        return AppDirs.getShareCacheFile(BaseApplication.getInstance());
    }

    public static HashMap<String, Integer> loadDefaultSelectedButtons() {
        Object value = KeyValueStore.get(getStorageDir()).getAsObject("default_selected_button");
        HashMap<String, Integer> map = new HashMap<>();
        if (value != null && value instanceof Map) {
            map = (HashMap<String, Integer>) value;
        }
        return map;
    }

    public static void saveDefaultSelectedButtons(HashMap<String, Integer> buttons) {
        if (null != buttons) {
            // Lifetime in seconds is 100L × 365 × 24 × 60 × 60 = 3,153,600,000, which would
            // overflow int without the long literal. A null map writes nothing.
            KeyValueStore.get(getStorageDir()).put("default_selected_button", buttons, 100L * 365 * 24 * 60 * 60);
        }
    }
}
