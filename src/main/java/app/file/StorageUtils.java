/*
 * Picks the app's file directory, preferring app-specific external storage when it is mounted and
 * falling back to internal storage. getStorageDir and getPreferredFilesDir make the same choice,
 * the first in one method, the second through the two helper getters.
 */
package app.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static File getStorageDir(Context context) {
        File dir = null;
        String mounted = Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();
        // getExternalFilesDir can still return null when mounted, so the null check below covers
        // both cases.
        if (mounted.equals(state)) {
            dir = context.getExternalFilesDir(null);
        }

        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    // 获取外部存储的应用文件目录
    // @return: getExternalFilesDir, may be null
    public static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    // 优先返回外置存储的文件目录
    // @return: getExternalFilesDir; getInternalFilesDir if null
    public static File getPreferredFilesDir(Context context) {
        File external = null;

        External: {
            String state = Environment.getExternalStorageState();
            String mounted = Environment.MEDIA_MOUNTED;
            boolean isMounted = mounted.equals(state);
            if (isMounted) {
                external = getExternalFilesDir(context);
            }
        }

        if (external == null) {
            // The internal fallback also creates the folder when it is missing.
            external = getInternalFilesDir(context);
        }

        return external;
    }

    // 获取 getFilesDir 返回的目录
    public static File getInternalFilesDir(Context context) {
        File files = context.getFilesDir();
        if (files != null && !files.exists()) {
            files.mkdirs();
        }

        return files;
    }

}
