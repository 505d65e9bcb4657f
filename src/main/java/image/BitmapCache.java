/*
 * Keeps decoded page bitmaps in a memory-bounded LRU cache keyed by page id and hands them to
 * callers through callbacks. A single process-wide instance is built by getInstance. getBitmap
 * checks the page, queues the callback in pendingCallbacks under the page id, and then does one of
 * two things. On a cache hit it answers at once. On a miss it decodes the page's filter-scale file
 * on the batch-crop decode executor, caches a non-null result, and calls every callback queued
 * under that id on the UI thread. The first decode to finish for an id answers the whole queue and
 * removes it.
 */
package image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import app.colorfilter.PageRenderer;
import app.file.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import executor.ExecutorManager;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BitmapCache {
    private static BitmapCache instance;

    public interface BitmapCallback {
        void onBitmapLoaded(Page page, Bitmap bitmap);
    }

    private LruCache<String, Bitmap> lruCache;
    private volatile Map<String, List<BitmapCallback>> pendingCallbacks = new HashMap<>();

    private BitmapCache() {
        initCache();
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        // Both the limit and sizeOf are in kilobytes, so the units match. For example, a 256 MB
        // heap gives 262144 KB, so the cache may hold 65536 KB of bitmaps.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        Logger.error("initCache:maxMemory=" + maxMemory);
        int cacheSize = maxMemory / 4;
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                //返回缓存的Bitmap的大小
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Dropping pendingCallbacks means any callbacks queued for decodes still running are never
     * called.
     */
    public void clearAll() {
        Logger.debug("clearAll");
        if (lruCache != null) {
            lruCache.evictAll();
        }
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
        }
    }

    /**
     * Every early exit still calls a non-null callback with a null bitmap, so callers always get
     * an answer. A null callback is queued but skipped when the result is delivered.
     */
    public void getBitmap(Page page, BitmapCallback callback) {
        if (page == null) {

            Logger.error("getBitmap page is null>error!");
            if (callback != null) {
                callback.onBitmapLoaded(page, null);
            }
            return;
        }
        String pageId = page.getPageId();
        String filePath = page.getFilterScaleFilePath();
        if (TextUtils.isEmpty(pageId) || TextUtils.isEmpty(filePath)) {
            Logger.error("getBitmap pageId is null or filePath is null>error!");
            if (callback != null) {
                callback.onBitmapLoaded(page, null);
            }
            return;
        }
        if (!FileUtils.isFileExists(filePath)) {
            //File不存在
            Logger.error("getBitmap filePath=" + filePath + " not exists");
            if (callback != null) {
                callback.onBitmapLoaded(page, null);
            }
            return;
        }
        // Callbacks for an id that already has a queue join that queue, so one finished decode
        // answers them all.
        List<BitmapCallback> bitmapCallbacks = null;
        if (pendingCallbacks.containsKey(pageId)) {
            bitmapCallbacks = pendingCallbacks.get(pageId);
        } else {
            bitmapCallbacks = new ArrayList<>();
            pendingCallbacks.put(pageId, bitmapCallbacks);
        }
        bitmapCallbacks.add(callback);
        // The lookup happens after the callback is queued, so both the hit and the miss branch
        // below must deal with the queue entry.
        Bitmap bitmap = lruCache.get(pageId);
        if (bitmap == null) {
            // Decoding runs off the UI thread. The continuation below runs on the UI thread, so
            // callbacks there can touch views.
            Task.call(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            return PageRenderer.getBestBitmap(filePath);
                        }
                    }, ExecutorManager.getBatchCropDecodeExecutor())
                    .continueWith(new Continuation<Bitmap, Void>() {
                        @Override
                        public Void then(Task<Bitmap> task2) {
                            Bitmap bitmap = task2.getResult();
                            // A null decode result is not cached, but it is still passed to every
                            // queued callback.
                            if (bitmap != null) {
                                lruCache.put(pageId, bitmap);
                            }
                            List<BitmapCallback> bitmapCallbacks = pendingCallbacks.get(pageId);
                            if (CollectionUtils.isNotEmpty(bitmapCallbacks)) {
                                for (BitmapCallback callback : bitmapCallbacks) {
                                    if (callback != null) {
                                        callback.onBitmapLoaded(page, bitmap);
                                    }
                                }
                            }
                            // The queue is removed after delivery, so a later request for the same
                            // id starts a new queue.
                            pendingCallbacks.remove(pageId);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            // On a hit, the callback just queued is taken back out so a pending decode for the
            // same id won't call it a second time. The queue is dropped only once it is empty.
            bitmapCallbacks.remove(callback);
            if (bitmapCallbacks.isEmpty()) {
                pendingCallbacks.remove(pageId);
            }
            if (callback != null) {
                callback.onBitmapLoaded(page, bitmap);
            }
        }
    }

    /**
     * Reads the cache only, with no decode. It returns null when the page's bitmap was never
     * loaded or has been evicted.
     */
    public Bitmap getBitmapFromLruCache(Page page) {
        if (page == null) {
            Logger.error("getBitmapFromLruCache page is null>error!");
            return null;
        }
        String pageId = page.getPageId();
        return lruCache.get(pageId);
    }

    public boolean isInCache(Page page) {
        if (page == null) {
            Logger.error("isInCache page is null>error!");
            return false;
        }
        String pageId = page.getPageId();
        if (lruCache.get(pageId) != null) {
            return true;
        }
        return false;
    }

}
