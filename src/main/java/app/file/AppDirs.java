/*
 * Resolves the app's working folders and cache-file paths under three roots taken from
 * StorageUtils, plus one folder in shared external storage, and adds file-name helpers. The
 * directory getters create their folder when missing before returning it, while the cache-file and
 * view-state getters only build a path. getPdfDir and getTxtDir call getOcrDir first, so ocr
 * exists before its children. getNotRepeatFileName builds on stripExtension and getFileExtension,
 * and scanMediaFile hands a finished file to the system media scanner.
 */
package app.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import logging.Logger;

public class AppDirs {
    /**
     * Returns a path only; like the other cache-file getters it neither creates the file nor
     * checks that it exists.
     */
    public static File getCapturePageViewStateFile(Context context) {
        return new File(getDataRoot(context), "capture_page_view_state");
    }

    public static File getCloudFileDir(Context context) {
        File downPath = new File(getFilesRoot(context), "cloud_file");
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(downPath);
        return downPath;
    }

    private static File getCacheRoot(Context context) {
        return StorageUtils.getStorageDir(context);
    }

    public static File createShareDir(Context context) {
        // Gives cache-root/share/<current millis>, a child of the folder getShareDir returns; two
        // calls in the same millisecond receive the same folder.
        File folder = new File(getCacheRoot(context), File.separator + "share" + File.separator + System.currentTimeMillis());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static String getFileExtension(String name) {
        // Text after the last dot, or "" for null, empty, no dot or a trailing dot: "a.tar.gz"
        // gives "gz", "notes." gives "".
        if (name != null && name.length() > 0) {
            int dot = name.lastIndexOf('.');
            if ((dot > -1) && (dot < (name.length() - 1))) {
                return name.substring(dot + 1);
            }
        }
        return "";
    }

    private static File getFilesRoot(Context context) {
        return StorageUtils.getPreferredFilesDir(context);
    }

    private static File getDataRoot(Context context) {
        return StorageUtils.getInternalFilesDir(context);
    }

    public static String stripExtension(String name) {
        // Cuts at the last dot, so "a.tar.gz" gives "a.tar" and "notes." gives "notes"; null,
        // empty or dotless names come back unchanged.
        if (name != null && name.length() > 0) {
            int dot = name.lastIndexOf('.');
            if ((dot > -1) && (dot < (name.length()))) {
                return name.substring(0, dot);
            }
        }
        return name;
    }

    public static File getHeadDir(Context context) {
        File downPath = new File(getFilesRoot(context), File.separator + "head");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    /**
     * Returns a name, never a path. Index 0 tries fileName itself; each clash recurses with the
     * next index, placed before the extension, so with report.pdf and report(1).pdf in where the
     * result is report(2).pdf. Empty arguments or a missing folder return fileName unchanged.
     */
    public static String getNotRepeatFileName(String where, String fileName, int index) {
        if (com.blankj.utilcode.util.StringUtils.isEmpty(where) || com.blankj.utilcode.util.StringUtils.isEmpty(fileName)) {
            Logger.error("getNotRepeatFileName:input is null>error!");
            return fileName;
        }

        String path = where;
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            return fileName;
        }
        String nameNoSuffix;
        String suffix_1;
        String outStr;
        nameNoSuffix = AppDirs.stripExtension(fileName);
        suffix_1 = AppDirs.getFileExtension(fileName);
        outStr = nameNoSuffix;
        if (index > 0) {
            outStr = nameNoSuffix + "(" + index + ")";
        }

        // A name without an extension gets no trailing dot: README becomes README(1).
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(suffix_1)) {
            outStr = outStr + "." + suffix_1;
        }

        File file = new File(path + File.separator + outStr);
        if (file.exists()) {
            return getNotRepeatFileName(where, fileName, index + 1);
        }
        return outStr;
    }

    public static File getOcrDir(Context context) {
        File downPath = new File(getFilesRoot(context), File.separator + "ocr");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    public static File getOpenAdDir(Context context) {
        File downPath = new File(getDataRoot(context), "open_ad");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    public static File getPdfDir(Context context) {
        // getOcrDir creates the ocr parent first, giving files-root/ocr/pdf.
        File downPath = new File(getOcrDir(context), File.separator + "pdf");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    public static String getScannerDir() {
        // The only folder placed straight in the shared external storage root, independent of the
        // Context; it is returned as an absolute path string.
        File downPath = new File(Environment.getExternalStorageDirectory(), "Scanner HD");

        if (!downPath.exists()) {
            downPath.mkdirs();
        }

        return downPath.getAbsolutePath();
    }

    public static File getSelectAlbumDir(Context context) {
        File path = new File(getFilesRoot(context), "select_album");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    public static File getShareCacheFile(Context context) {
        return new File(getDataRoot(context), "share_cache_file");
    }

    public static File getShareDir(Context context) {
        File downPath = new File(getCacheRoot(context), File.separator + "share");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    public static File getSignatureCacheFile(Context context) {
        return new File(getDataRoot(context), "signature_cache_file");
    }

    public static File getSignatureDir(Context context) {
        File downPath = new File(getDataRoot(context), "signature");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    public static File getTxtDir(Context context) {
        File downPath = new File(getOcrDir(context), File.separator + "txt");
        if (!downPath.exists()) {
            downPath.mkdirs();
        }
        return downPath;
    }

    public static File getWatermarkCacheFile(Context context) {
        return new File(getDataRoot(context), "watermark_cache_file");
    }

    public static void scanMediaFile(final Context ctx, String fileName) {
        // Scanning is asynchronous, so this returns before the file is indexed; the null MIME-type
        // array lets the scanner infer the type from the extension, and completion is only logged.
        MediaScannerConnection.scanFile(ctx, new String[]{fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.debug("scanFile:Finished scanning " + path);
            }
        });
    }
}
