/*
 * Keeps a CapturePageViewStatus both in a static field and in a KeyValueStore file. getStatus
 * returns the in-memory value if there is one; otherwise it reads the file and caches the result
 * when it has the right type. saveStatus writes only to the file and setStatus changes only
 * memory, so a caller that wants both updated must call both.
 */
package capture;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.cache.business.capture.CapturePageViewStatus;

import app.file.AppDirs;

import cache.KeyValueStore;

import java.io.File;

public class CapturePageViewCache {
    private static CapturePageViewStatus cachedStatus;

    private static File getCacheFile() {
        return AppDirs.getCapturePageViewStateFile(BaseApplication.getInstance());
    }

    /**
     * Returns null when nothing is stored. A miss is not cached, so every later call reads the
     * file again until a value is found or set.
     */
    public static CapturePageViewStatus getStatus() {
        if (cachedStatus != null)
            return cachedStatus;

        KeyValueStore store = KeyValueStore.get(getCacheFile());
        Object stored = store.getAsObject("capture_page_view_state");
        if (stored != null && stored instanceof CapturePageViewStatus) {
            cachedStatus = (CapturePageViewStatus) stored;
        }
        return cachedStatus;
    }

    public static void saveStatus(CapturePageViewStatus status) {
        if (status != null) {
            KeyValueStore store = KeyValueStore.get(getCacheFile());
            // 100L forces long arithmetic: 100*365*24*60*60 is 3,153,600,000, which is above the
            // int maximum of 2,147,483,647. That is 100 years of 365 days counted in seconds.
            store.put("capture_page_view_state", status, 100L * 365 * 24 * 60 * 60);
        }
    }

    public static void setStatus(CapturePageViewStatus status) {
        cachedStatus = status;
    }
}
