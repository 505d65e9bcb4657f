/*
 * Keeps a watermark history list and one global watermark in a KeyValueStore rooted at the app's
 * watermark cache directory. addWatermark reads the list, prepends a new entry and writes the
 * whole list back; both getters return null when nothing usable is stored.
 */
package watermark.storage;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import app.file.AppDirs;

import cache.KeyValueStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatermarkStore {
    private static final String KEY_WATERMARK_LIST = "watermark_list";
    private static final String KEY_GLOBAL_WATERMARK = "global_watermark";

    private static File getStorageDir() {
        return AppDirs.getWatermarkCacheFile(BaseApplication.getInstance());
    }

    /**
     * 添加一条水印
     */
    public static void addWatermark(WaterMark waterMark) {
        // A null result means no list is stored yet, or the stored value is not a List, so start
        // from an empty one.
        ArrayList<WaterMark> watermarkList = getWatermarkList();
        if (watermarkList == null) {
            watermarkList = new ArrayList<>();
        }

        // Duplicates, judged by WaterMark.equals, are skipped without a write, so an existing
        // entry keeps its place; new entries go to index 0, newest first.
        if (!watermarkList.contains(waterMark)) {
            watermarkList.add(0, waterMark);
            saveWatermarkList(watermarkList);
        }
    }

    /**
     * 获取水印历史记录
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<WaterMark> getWatermarkList() {
        Object data = KeyValueStore.get(getStorageDir()).getAsObject(KEY_WATERMARK_LIST);
        if (data != null && data instanceof List) {
            return (ArrayList<WaterMark>) data;
        } else {
            return null;
        }
    }

    /**
     * 获取全局水印信息
     */
    public static WaterMark getGlobalWatermark() {
        Object data = KeyValueStore.get(getStorageDir()).getAsObject(KEY_GLOBAL_WATERMARK);
        // instanceof is false for null, so a missing key returns null.
        if (data instanceof WaterMark) {
            return (WaterMark) data;
        } else {
            return null;
        }
    }

    /**
     * 保存水印历史记录
     */
    public static void saveWatermarkList(ArrayList<WaterMark> watermarkList) {
        // A null list is ignored, leaving whatever is already stored.
        if (watermarkList != null) {
            // Lifetime 100L * 365 * 24 * 60 * 60 = 3,153,600,000, computed in long because it
            // exceeds int's maximum of 2,147,483,647.
            KeyValueStore.get(getStorageDir()).put(KEY_WATERMARK_LIST, watermarkList, 100L * 365 * 24 * 60 * 60);
        }
    }

    /**
     * 保存全局水印信息
     */
    public static void saveGlobalWatermark(WaterMark currentWatermark) {
        // Written without the null check used for the list, with the same long lifetime.
        KeyValueStore.get(getStorageDir()).put(KEY_GLOBAL_WATERMARK, currentWatermark, 100L * 365 * 24 * 60 * 60);
    }
}
