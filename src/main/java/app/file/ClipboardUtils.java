/*
 * Writes plain text to the system clipboard through ClipboardManager and offers a read entry point
 * that reports through a Callback.
 */
package app.file;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import callback.Callback;

public final class ClipboardUtils {

    /**
     * Any exception from the service lookup or query is printed and reported as no clip.
     */
    private static boolean hasClipData(Context context) {
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            return manager.hasPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void copyText(Context context, CharSequence text) {
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a description of the clip, not its content.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    // Always reports an empty text to the callback
    public static void getClipboardText(Context context, Callback<String> callback) {
        hasClipData(context);
        callback.onResult("");
    }
}
