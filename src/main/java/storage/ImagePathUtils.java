package storage;

import com.ellevik.scannerhd.core.base.BaseApplication;

import java.io.File;

/**
 * Where the AI gallery keeps the pictures it downloads: one folder per generated item.
 */
public class ImagePathUtils {

    public static String getItemDir(String itemId) {
        File dir = new File(new File(BaseApplication.getInstance().getFilesDir(), "ai_gallery"), itemId);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
