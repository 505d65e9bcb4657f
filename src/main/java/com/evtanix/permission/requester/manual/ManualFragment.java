/*
 * Sends the user to this app's system settings page and reports permission statuses when they come
 * back. The first onResume marks started and opens the settings screen with request 3001.
 * onActivityResult then rebuilds statuses for the permissions taken from the arguments and passes
 * a PermissionResult to the callback, if one is set. Later resumes, and every result call, run
 * attachToActivity instead of reopening settings.
 */
package com.evtanix.permission.requester.manual;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionCallback;
import com.evtanix.permission.requester.PermissionHelper;
import com.evtanix.permission.requester.PermissionResult;

import java.util.ArrayList;
import java.util.List;

public class ManualFragment extends Fragment {
    public void attachToActivity(FragmentActivity activity) {
        activity.E().m()
                .s(this)
                .k();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3001) {
            // 权限校验
            if (this.callback != null) {
                PermissionResult res = PermissionResult.of(
                        PermissionHelper.getPermissionStatuses(ManualFragment.this, permissions));
                callback.onResult(res);
            }
        }
        Log.d("ManualFragment", "onActivityResult: requestCode=" + requestCode);
        attachToActivity(requireActivity());
    }

    /**
     * Replaced by the extra:permissions list from the arguments whenever arguments are supplied.
     */
    private List<String> permissions = new ArrayList<>();
    private boolean started;
    private PermissionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            permissions = getArguments().getStringArrayList("extra:permissions");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started) {
            attachToActivity(requireActivity());
        } else {
            // Set before launching, so the resume after returning from settings takes the other
            // branch.
            started = true;
            Intent it = new Intent();
            it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI selects this app's details page.
            it.setData(Uri.parse("package:" + requireActivity().getPackageName()));
            Log.d("ManualFragment", "onResume: start request permissions");
            startActivityForResult(it, 3001);
        }
    }
}
