package app.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import app.share4.FileUriUtils;
import logging.Logger;

public class FileUtils3 {

    /**
     * The MIME type that the name's extension stands for; the any-type pattern when it is unknown.
     */
    public static String getMimeType(String fileName) {
        String extension = AppDirs.getFileExtension(fileName);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        return type != null ? type : "*/*";
    }

    /**
     * Opens the file in an app that views its type. The file's own provider uri is used when
     * fromFile is true or no uri is given.
     */
    public static void openFile(Context context, File file, Uri uri, boolean fromFile) {
        Uri target = (fromFile || uri == null) ? FileUriUtils.getUri(context, file.getAbsolutePath()) : uri;
        if (target == null) {
            Logger.error("openFile:no uri for " + file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(target, getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("openFile:no app opens " + file.getName());
        }
    }

    /**
     * The asset of that name, copied once into the cache folder.
     */
    public static File getFile(Context context, String assetName) {
        File file = new File(context.getCacheDir(), assetName);
        if (!file.exists()) {
            try {
                FileUtils2.copyAssetsTo(context, assetName, file.getAbsolutePath());
            } catch (IOException e) {
                Logger.error("getFile:" + e.getMessage());
                if (file.exists() && !file.delete()) {
                    Logger.error("getFile:could not remove " + file);
                }
            }
        }
        return file;
    }
}
