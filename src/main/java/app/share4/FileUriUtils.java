/*
 * Turns a file path into a Uri for sharing: on Android N and later a FileProvider content Uri,
 * which is null when the file does not exist, and before that a plain file Uri; an empty path
 * gives null.
 */
package app.share4;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtils {
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static Uri getUri(Context context, String dataPath) {
        if (TextUtils.isEmpty(dataPath)) {
            return null;
        }
        Uri uri;
        if (isNougatOrLater()) {
            uri = getFileProviderUri(context, dataPath);
        } else {
            File file = new File(dataPath);
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static Uri getFileProviderUri(Context context, String dataPath) {
        if (TextUtils.isEmpty(dataPath)) {
            return null;
        }
        File photoFile = new File(dataPath);
        if (!photoFile.exists()) {
            return null;
        }
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException; a file outside that provider's configured paths throws
        // as well.
        String authority = context.getPackageName() + ".fileProvider";
        Uri uri = FileProvider.getUriForFile(context, authority,
                photoFile);
        return uri;
    }

}
