// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): told
// when the doodle view is laid out and ready (onReady) and when it has merged the page (onSave).
package doodlekit;

import android.graphics.Bitmap;

import doodlecore.DoodleSource;

public interface DoodleListener {
    void onSave(DoodleSource doodle, Bitmap bitmap, Runnable callback);

    void onReady(DoodleSource doodle);
}
