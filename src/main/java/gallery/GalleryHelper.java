/*
 * Copies a picture file into the system album through CompatStorageUtil and reports the result to
 * a callback. A single shared instance is used.
 */
package gallery;

import android.app.Activity;
import android.net.Uri;

import com.zenvivo.zenrofen.R;

import app.file.CompatStorageUtil;

/**
 * Saves a picture to the system album, in the app's "Scanner HD" folder.
 */
public class GalleryHelper {

    private static final GalleryHelper instance = new GalleryHelper();

    public interface GallerySaveCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public static GalleryHelper getInstance() {
        return instance;
    }

    public void saveImage(Activity activity, String filePath, String fileName, GallerySaveCallback callback) {
        // Runs on the calling thread; a null uri is the only failure signal, and it becomes the
        // save-failed text.
        Uri uri = CompatStorageUtil.saveFileToExternalStorage(activity, filePath, "img", fileName, "Scanner HD");
        if (uri != null) {
            callback.onSuccess();
        } else {
            callback.onFailure(activity.getString(R.string.save_image_tip_fail));
        }
    }
}
