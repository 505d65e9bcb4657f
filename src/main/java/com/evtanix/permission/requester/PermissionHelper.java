/*
 * Classifies runtime permissions as granted, denied, or denied with no further system prompt. Both
 * getPermissionStatuses overloads check each permission in order: granted first, then the
 * permanently-denied test, otherwise plain denied, and map each name to its status. The permanent
 * test needs both no rationale and a stored status other than NOT_REQUEST, because the rationale
 * flag is also false for a permission that was never requested.
 */
package com.evtanix.permission.requester;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissionsupport.PermissionStatusStore;

/**
 * 权限判断辅助类
 */
public class PermissionHelper {

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Map<String, PermissionStatus> getPermissionStatuses(
            Activity activity, List<String> permissions) {
        // Duplicate names collapse into one key; an empty list yields an empty map.
        Map<String, PermissionStatus> map = new HashMap<>();
        for (String p : permissions) {
            if (isPermissionGranted(activity, p)) {
                map.put(p, PermissionStatus.GRANTED);
            } else if (isPermanentlyDenied(activity, p)) {
                map.put(p, PermissionStatus.DENIED_NOT_SHOW);
            } else {
                map.put(p, PermissionStatus.DENIED);
            }
        }
        return map;
    }

    public static Map<String, PermissionStatus> getPermissionStatuses(
            Fragment fragment, List<String> permissions) {
        Map<String, PermissionStatus> map = new HashMap<>();
        for (String p : permissions) {
            // requireContext throws if the fragment is not attached.
            if (isPermissionGranted(fragment.requireContext(), p)) {
                map.put(p, PermissionStatus.GRANTED);
            } else if (isPermanentlyDenied(fragment, p)) {
                map.put(p, PermissionStatus.DENIED_NOT_SHOW);
            } else {
                map.put(p, PermissionStatus.DENIED);
            }
        }
        return map;
    }

    private static boolean isPermanentlyDenied(Activity activity, String permission) {
        // Example: rationale false with a recorded status of NOT_REQUEST gives false, so a
        // never-asked permission reports DENIED rather than DENIED_NOT_SHOW.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && !PermissionStatus.NOT_REQUEST.equals(PermissionStatusStore.getRecordedStatus(activity, permission));
    }

    private static boolean isPermanentlyDenied(Fragment fragment, String permission) {
        return !fragment.shouldShowRequestPermissionRationale(permission)
                && !PermissionStatus.NOT_REQUEST.equals(
                PermissionStatusStore.getRecordedStatus(fragment.requireContext(), permission));
    }
}
