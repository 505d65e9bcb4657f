/*
 * Holds share-session values in static fields, so one set is visible process-wide and a later
 * write replaces an earlier one. Callers write values with the setters before a share and read
 * them back elsewhere; reset returns the fields to null or zero between sessions. Nothing here
 * synchronizes access across threads.
 */
package app.share4;

import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher.DropboxUploadCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ShareState {


    private static DropboxUploadCallback dropboxCallback;
    private static ArrayList<String> paths;

    private static String title;
    private static String subject;
    private static String text;
    private static String fileName;
    private static ShareTarget listener;
    private static OkHttpClient client;
    private static String token;
    private static int requestCode;
    private static int position;
    private static String extra;

    /**
     * fileCount is not touched by reset and keeps its last value until setFileCount runs again.
     */
    private static int fileCount;

    /**
     * Clears every field except fileCount, including the listener and the client and token, which
     * have no setters in this class.
     */
    public static void reset() {
        dropboxCallback = null;
        paths = null;
        title = null;
        subject = null;
        text = null;
        fileName = null;

        listener = null;
        client = null;
        token = null;
        requestCode = 0;
        extra = null;
        position = 0;
    }

    public static String getText() {
        return text;
    }

    /**
     * Returns the stored list itself, so changes made through it show up for every later reader.
     */
    public static List<String> getPaths() {
        return paths;
    }


    public static int getPosition() {
        return position;
    }

    public static String getSubject() {
        return subject;
    }

    public static String getFileName() {
        return fileName;
    }

    public static int getFileCount() {
        return fileCount;
    }

    public static String getExtra() {
        return extra;
    }

    public static String getTitle() {
        return title;
    }

    public static DropboxUploadCallback getDropboxCallback() {
        return dropboxCallback;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    public static void setText(String text) {
        ShareState.text = text;
    }

    public static void setListener(ShareTarget listener) {
        ShareState.listener = listener;
    }

    public static void setPosition(int position) {
        ShareState.position = position;
    }

    public static void setSubject(String subject) {
        ShareState.subject = subject;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public static void setPaths(ArrayList<String> paths) {
        ShareState.paths = paths;
    }

    public static void setFileName(String fileName) {
        ShareState.fileName = fileName;
    }

    public static void setFileCount(int fileCount) {
        ShareState.fileCount = fileCount;
    }

    public static void setExtra(String extra) {
        ShareState.extra = extra;
    }

    public static void setTitle(String title) {
        ShareState.title = title;
    }

    public static void setDropboxCallback(DropboxUploadCallback dropboxCallback) {
        ShareState.dropboxCallback = dropboxCallback;
    }

    public static void setRequestCode(int requestCode) {
        ShareState.requestCode = requestCode;
    }
}
