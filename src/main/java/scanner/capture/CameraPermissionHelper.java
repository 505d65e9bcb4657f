/*
 * Checks and requests camera access and reports the result through PermissionCallback. Below
 * Android 6.0 it tests the camera by opening it; from 6.0 on it asks through PermissionUtils. When
 * access is denied and showSettingsOnDenied is true, a shared PermissionDialog offers the system
 * settings page or refusal, and each button reports onDenied with whether settings was chosen. The
 * dialog is kept in a static field until dismissDialog clears it.
 */
package scanner.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.dialog.PermissionDialog;
import app.file.PermissionUtils;
import logging.Logger;

public class CameraPermissionHelper {

    private static PermissionDialog permissionDialog;

    public static void request(Activity activity, PermissionCallback callback, boolean showSettingsOnDenied) {
        Logger.debug("doRequest");
        // Below API 23 there are no runtime permissions, so the only test is whether the camera
        // opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isCameraAvailable()) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                Logger.warn("can not use camera>warn");
                if (showSettingsOnDenied) {
                    showPermissionDialog(activity, callback);
                } else if (callback != null) {
                    callback.onDenied(false);
                }
            }
        } else {
            // If the permission is already held and a callback exists, onGranted is reported at
            // once and no request is made.
            if (PermissionUtils.hasPermissions(activity, PermissionUtils.getCameraPermissions()) && callback != null) {
                callback.onGranted();
                return;
            }
            requestPermission(activity,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug("doRequest onGranted");
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }

                        @Override
                        public void onDenied(boolean isSettingClick) {
                            Logger.debug("doRequest onDenied");
                            if (showSettingsOnDenied) {
                                showPermissionDialog(activity, callback);
                            } else if (callback != null) {
                                callback.onDenied(false);
                            }
                        }
                    });
        }
    }

    private static boolean isCameraAvailable() {
        boolean isAvailable;
        Camera mCamera = null;
        try {
            // Opening the camera and writing its own parameters back proves it can be used; any
            // exception along the way counts as unavailable.
            mCamera = Camera.open();
            Camera.Parameters camPara = mCamera.getParameters();
            mCamera.setParameters(camPara);
            isAvailable = true;
        } catch (Exception e) {
            isAvailable = false;
        }
        // When open() throws, mCamera stays null and there is nothing to release; otherwise the
        // camera is always released so the real preview can open it later.
        if (mCamera != null) {
            mCamera.release();
        }
        return isAvailable;
    }

    //请求相机权限
    private static void requestPermission(Activity activity, final PermissionCallback callback) {
        PermissionUtils.requestPermissions(
                activity,
                PermissionUtils.getCameraPermissions(),
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied() {
                        if (callback != null) {
                            callback.onDenied(false);
                        }
                    }

                    @Override
                    public void onDeniedForever() {
                        // A permanent denial is reported the same way as an ordinary one, as
                        // onDenied(false).
                        onDenied();
                    }
                });
    }

    private static void showPermissionDialog(final Context context, final PermissionCallback callback) {
        // The dialog and its listener are built only once until dismissDialog; a later call while
        // it exists shows it again with the first context and callback.
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(context).build();
            permissionDialog.setListener(
                    new PermissionDialog.Listener() {
                        @Override
                        public void onSettingClick() {
                            Logger.debug("onSettingClick");
                            //跳转系统设置授权
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            // Opens this app's details page in system settings so the user can
                            // grant the camera permission there.
                            context.startActivity(intent);
                            if (callback != null) {
                                // true tells the caller that the user went to settings rather than
                                // refusing.
                                callback.onDenied(true);
                            }
                            dismissDialog();
                        }

                        @Override
                        public void onRefuseClick() {
                            Logger.debug("onRefuseClick");
                            if (callback != null) {
                                callback.onDenied(false);
                            }
                            dismissDialog();
                        }
                    });
        }
        permissionDialog.show();
    }

    public static void dismissDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            // Clearing the field lets the next showPermissionDialog build a new dialog bound to
            // the new context and callback.
            permissionDialog = null;
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(boolean isSettingClick);
    }
}
