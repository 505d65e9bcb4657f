package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.ellevik.scannerhd.scanner.R;

public class ErrorDialogs {

    /**
     * A dialog with the message (the scanned link) and a button that opens it in the browser; nothing is
     * shown for a closing activity.
     */
    public static void show(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.qrcode_result_open, (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.trim())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
