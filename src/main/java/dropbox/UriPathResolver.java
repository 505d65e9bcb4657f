/*
 * Maps an Android Uri to a local File by looking at its authority and scheme. Document Uris from
 * the external storage, downloads and media providers are split into their document-id parts.
 * Downloads and media ids are then looked up through queryDataColumn, which reads the _data column
 * of the first row. Other content Uris are queried directly, and any other scheme uses the Uri's
 * path as it is. Any branch that finds nothing yields null, which getPath passes on.
 */
package dropbox;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public final class UriPathResolver {

    /**
     * Returns the first row's _data value, or null when the query gives no cursor or no rows; the
     * finally block closes the cursor on every exit, including exceptions.
     */
    private static String queryDataColumn(Context context, Uri contentUri,
                                          String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // has no _data column.
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * fileResult stays null in any branch that does not assign it, and the method then returns
     * null instead of a File.
     */
    @SuppressLint("NewApi")
    public static File getFileFromUri(final Context context, final Uri uri) {
        String fileResult = null;
        Uri fileUri = null;

        // DocumentProvider

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The id has the form type:rest, e.g. primary:Download/a.pdf gives type primary
                // and the relative path Download/a.pdf.
                final String[] split = docId.split(":");
                final String type = split[0];

                // Only the primary volume is mapped onto the external storage root; other volume
                // types leave the result null.
                if ("primary".equalsIgnoreCase(type)) {
                    fileResult = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(uri)) {
// DownloadsProvider

                final String id = DocumentsContract.getDocumentId(uri);
                // A document id that does not parse as a long leaves the result null.
                try {
                    // Downloads ids are numeric row ids appended to the public downloads Uri, e.g.
                    // id 42 becomes that Uri plus /42.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    fileResult = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    fileResult = null;
                }
            } else if (isMediaDocument(uri)) {
// MediaProvider

                final String docId = DocumentsContract.getDocumentId(uri);
                // Media ids look like image:123; the part before the colon picks the collection
                // and the part after becomes the _id selection argument.
                final String[] split = docId.split(":");
                final String type = split[0];

                String whereClause = "_id=?";

                if ("image".equals(type)) {
                    fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                } else if ("video".equals(type)) {
                    fileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    fileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Types other than image, video or audio leave fileUri null and skip the query.
                if (fileUri != null) {
                    fileResult = queryDataColumn(context, fileUri, whereClause, new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
// MediaStore (and general)

            fileResult = queryDataColumn(context, uri, null, null);
        } else {
            // Covers file Uris and any other non-content scheme; the path is taken without
            // checking that the file exists.
            fileResult = uri.getPath();
        }
        return fileResult != null ? new File(fileResult) : null;
    }

    /**
     * The path of getFileFromUri as text, or null when no path can be found.
     */
    public static String getPath(final Context context, final Uri uri) {
        File file = getFileFromUri(context, uri);
        return file != null ? file.getPath() : null;
    }

    /**
     * Each of these three checks compares the Uri authority with one system provider's fixed
     * authority string.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
