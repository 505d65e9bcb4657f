package ui.zoom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Packs where the shared view sits on screen, and its picture, into the extras of the screen that
 * zooms out of it; ZoomSourceInfo reads them back.
 */
public class ZoomBundles {
    static final String KEY_LEFT = "zoom_left";
    static final String KEY_TOP = "zoom_top";
    static final String KEY_WIDTH = "zoom_width";
    static final String KEY_HEIGHT = "zoom_height";
    static final String KEY_PATH = "zoom_bitmap_path";

    /**
     * The bitmap, when given, is held in ZoomHelper.cachedBitmap at once and written to the cache
     * folder on another thread; bitmapLoaded turns true when the file is ready.
     */
    public static Bundle create(Activity activity, View sharedView, final Bitmap bitmap) {
        Bundle bundle = new Bundle();
        if (sharedView != null) {
            int[] location = new int[2];
            sharedView.getLocationOnScreen(location);
            bundle.putInt(KEY_LEFT, location[0]);
            bundle.putInt(KEY_TOP, location[1]);
            bundle.putInt(KEY_WIDTH, sharedView.getWidth());
            bundle.putInt(KEY_HEIGHT, sharedView.getHeight());
        }
        if (bitmap != null) {
            final File file = new File(activity.getCacheDir(), "zoom_shared_view.png");
            bundle.putString(KEY_PATH, file.getAbsolutePath());
            synchronized (ZoomHelper.lock) {
                ZoomHelper.cachedBitmap = new WeakReference<>(bitmap);
                ZoomHelper.bitmapLoaded = false;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException ignore) {
                        // The waiting side then decodes nothing and shows no picture.
                    }
                    synchronized (ZoomHelper.lock) {
                        ZoomHelper.bitmapLoaded = true;
                        ZoomHelper.lock.notifyAll();
                    }
                }
            }).start();
        }
        return bundle;
    }
}
