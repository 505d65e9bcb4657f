package utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class ErrorDialogs {

    /**
     * A dialog with the message and an OK button; nothing is shown for a closing activity.
     */
    public static void show(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
