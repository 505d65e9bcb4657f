package app.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Runtime permissions: checks, and requests whose answer reaches a PermissionCallback through a
 * headless fragment of the requesting activity.
 */
public class PermissionUtils {

    public static final String[] STORAGE = getStoragePermissions();

    private static final int REQUEST_CODE = 3100;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        /**
         * Everything asked for was held before the request; by default the same as onGranted.
         */
        default void onAlreadyGranted() {
            onGranted();
        }

        /**
         * Some of the permissions were granted and some refused; by default the same as onDenied.
         */
        default void onPartiallyGranted() {
            onDenied();
        }

        /**
         * The user closed the explanation shown before the request, so nothing was asked.
         */
        default void onRationaleCancelled() {
        }

        /**
         * The permission was refused with "don't ask again"; by default the same as onDenied.
         */
        default void onDeniedForever() {
            onDenied();
        }
    }

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getReadPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Reading audio and video files.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * On R and up the app asks for access to all files, which the system's settings page grants.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return hasPermissions(context, getStoragePermissions());
    }

    public static boolean hasAlbumPermission(Context context) {
        return hasPermissions(context, getReadPermissions());
    }

    /**
     * Held permissions go straight to onAlreadyGranted; otherwise the system asks for them.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.onAlreadyGranted();
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            callback.onDenied();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * Like requestPermissions, with an explanation of title and message shown first when a
     * permission is missing; closing it calls onRationaleCancelled.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, String title,
                                          String message, final PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.onAlreadyGranted();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(activity, permissions, callback))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onRationaleCancelled())
                .setOnCancelListener(dialog -> callback.onRationaleCancelled())
                .show();
    }

    /**
     * Asks once when added and removes itself when the answer comes.
     */
    public static class RequestFragment extends Fragment {
        private String[] permissions;
        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing is waiting for it.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            int granted = 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                }
            }
            if (grantResults.length > 0 && granted == grantResults.length) {
                callback.onGranted();
            } else if (granted > 0) {
                callback.onPartiallyGranted();
            } else {
                callback.onDenied();
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
