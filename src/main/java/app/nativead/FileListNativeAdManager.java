/*
 * Process-wide holder of one native ad loader and one listener, each created lazily on first need
 * and then reused. loadFileListNativeAd and prepareAd both create the loader on first use. They
 * pick NoopNativeAdLoader while StartupGate reports setup is needed and AdmobNativeAdLoader
 * otherwise. That choice is made once and kept for the life of the instance.
 */
package app.nativead;

import android.content.Context;

import app.adlistener.NativeAdListener;
import app.ads.NativeAd;
import ads.loader.AdmobNativeAdLoader;
import ads.loader.BaseNativeAdLoader;
import ads.loader.NoopNativeAdLoader;
import launch.StartupGate;
import logging.Logger;

public class FileListNativeAdManager {
    private static FileListNativeAdManager instance;
    private BaseNativeAdLoader adLoader;
    private NativeAdListener listener;

    /**
     * Double-checked creation under the class lock. Every call after the first returns the same
     * object.
     */
    public static FileListNativeAdManager getInstance() {
        if (instance == null) {
            synchronized (FileListNativeAdManager.class) {
                if (instance == null) {
                    instance = new FileListNativeAdManager();
                }
            }
        }

        return instance;
    }

    public void loadFileListNativeAd(Context context) {
        Logger.debug("FileListNativeAdManager", "loadFileListNativeAd:entry!");
        // Only the application context reaches a loader that the singleton may keep indefinitely.
        ensureLoader(context.getApplicationContext());
        adLoader.loadAd(getListener());
    }

    private void ensureLoader(Context context) {
        if (adLoader != null) {
            // 避免重复创建 loader 对象
            return;
        }
        // Decided once: if setup completes later, an existing NoopNativeAdLoader stays in use.
        adLoader = StartupGate.isSetupNeeded()
            ? new NoopNativeAdLoader(context)
            : new AdmobNativeAdLoader(context);
    }

    private NativeAdListener getListener() {
        if (listener != null) {
            return listener;
        }

        // Anonymous listener that overrides nothing. It is created once and passed to every load.
        listener = new NativeAdListener() {
        };
        return listener;
    }

    public NativeAd prepareAd(Context context) {
        // The application context is used here too, because if this call creates the loader, the
        // loader keeps that context.
        ensureLoader(context.getApplicationContext());
        adLoader.getAdData();
        return null;
    }
}
