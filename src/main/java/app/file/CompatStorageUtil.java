/*
 * Moves bytes between content URIs and files and publishes local files into the shared MediaStore
 * collections. In saveFileToExternalStorage, insertMediaUri first creates a new row in the
 * collection picked by category, FileUtil.copyFileToUri then writes the file into that row, and a
 * media-scanner broadcast follows. If the write fails, the inserted row is deleted. copyUriToFile
 * works in the other direction: it streams a content URI into a file path and returns that path,
 * or null on failure.
 */
package app.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger;
import dropbox.UriPathResolver;

/**
 * android Q及以上存储工具类
 */
public class CompatStorageUtil {

    /**
     * 复制文件到应用私有目录
     */
    public static String copyUriToFile(Context context, Uri fileUri, String destPath) {
        Logger.debug("CompatAndroidQStorageUtil", "copyFileToInnerPath:destpath=" + destPath);
        // Parent directories are created first. A failure here is only logged, so the stream
        // opened below then fails and the method returns null. A path with no parent gives a null
        // getParentFile(), and that exception is caught here as well.
        try {
            File destFile = new File(destPath);
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            Logger.error("CompatAndroidQStorageUtil", "copyFileToInnerPath:destFile error:" + ExceptionUtils.getStackTraceString(e));
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getContentResolver().openInputStream(fileUri);
            fos = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Copies in 1 KB chunks until read stops returning a positive count. If
            // openInputStream yields null, the read throws and the method falls through to return
            // null.
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            // On success it returns the same path it was given, and the finally block still closes
            // both streams.
            return destPath;
        } catch (Exception e) {
            Logger.error("CompatAndroidQStorageUtil", "copyFileToInnerPath:" + ExceptionUtils.getStackTraceString(e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null signals any failure to open, read or write.
        return null;
    }

    /**
     * True on API 29 and above unless the app runs with legacy external storage. The && stops
     * before isExternalStorageLegacy is called on older releases, where that method does not
     * exist.
     */
    public static boolean isScopedStorageEnabled() {
        // Android Q (API 29) 及以上版本且未禁用分区存储
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !Environment.isExternalStorageLegacy();
    }

    /**
     * Inserts a new MediaStore row and returns its URI without writing any content. category picks
     * the collection and the standard directory used for RELATIVE_PATH: "img" goes to Pictures,
     * "video" to Movies, "music" to Music, and anything else, including "other", to Downloads. For
     * example, "video" with subDir "clips" gives Movies/clips. An empty subDir leaves
     * RELATIVE_PATH unset. A null category makes the string switch throw NullPointerException.
     */
    public static Uri insertMediaUri(Context context, String filePath, String category, String displayName, String subDir) {
        ContentValues contentValues = new ContentValues();
        // With no display name, the file name taken from filePath is used, and the MIME type is
        // then looked up from that resulting name.
        if (TextUtils.isEmpty(displayName)) {
            displayName = FileUtils.getFileName(filePath);
        }
        String mimeType = FileUtils3.getMimeType(displayName);
        // 设置时间戳（毫秒）
        long timestamp = System.currentTimeMillis();
        Uri collection = null;
        switch (category) {
            case "img":
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
                if (!TextUtils.isEmpty(subDir)) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + subDir);
                }
                break;
            case "video":
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
                if (!TextUtils.isEmpty(subDir)) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + subDir);
                }
                break;
            case "music":
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.Audio.Media.DATE_TAKEN, timestamp);
                if (!TextUtils.isEmpty(subDir)) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/" + subDir);
                }
                break;
            case "other":
            default:
                collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.Downloads.DATE_TAKEN, timestamp);
                if (!TextUtils.isEmpty(subDir)) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + subDir);
                }
                break;
        }
        // ContentResolver.insert may return null, and that null is passed straight back to the
        // caller.
        return context.getContentResolver().insert(collection, contentValues);
    }

    // 保存文件到公共媒体位置
    public static Uri saveFileToExternalStorage(Context context, String filePath, String category, String displayName, String subDir) {
        // The URI is handed to the copy as returned, even if it is null. The else branch checks
        // for null before it deletes anything.
        Uri uri = insertMediaUri(context, filePath, category, displayName, subDir);
        // 写文件
        boolean isOk = FileUtil.copyFileToUri(context, filePath, uri);
        if (isOk) {
            // After a reported success, the URI is resolved to a file path. If that file has zero
            // length, which is also what File.length() gives for a missing file, the copy runs
            // once more and its result is not checked.
            String pth = UriPathResolver.getPath(context, uri);
            if (pth != null && new File(pth).length() == 0) {
                FileUtil.copyFileToUri(context, filePath, uri);
            }
            scanMediaFile(context, uri); // 通知系统扫描
            return uri;
        } else {
            Logger.error("CompatAndroidQStorageUtil", "saveFileToExternalStorage:save error!");
            if (uri != null) {
                // Deleting the row removes the entry that insertMediaUri created, so an unwritten
                // item does not stay in the collection.
                context.getContentResolver().delete(uri, null, null);
            }
            return null;
        }
    }

    // 通知媒体库扫描
    private static void scanMediaFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
