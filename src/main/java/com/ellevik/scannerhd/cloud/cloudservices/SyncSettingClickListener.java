/*
 * Opens the sync-mode action sheet for the cloud settings page and applies the user's choice.
 * onClick reads the stored mode and marks the matching item among Wi-Fi only, always on and off.
 * Choosing Wi-Fi only or always on saves the mode, posts a CountHolder, sets the fragment's label
 * and asks the presenter to refresh storage info. Choosing off only opens a confirmation dialog,
 * whose confirm button runs CloseConfirmListener.
 */
package com.ellevik.scannerhd.cloud.cloudservices;

import android.app.Activity;
import android.view.View;

import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;

import account.UserConfigPrefs;

import app.file.ClickUtils;

import ui.dialog.CommonDialog;

import model4.CountHolder;

import org.greenrobot.eventbus.EventBus;

class SyncSettingClickListener implements View.OnClickListener {
    
    
    /**
     * Shared with CloseConfirmListener, which reaches the presenter through this field.
     */
    final CloudServicesFragment fragment;

    SyncSettingClickListener(CloudServicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isClickWithin(200))
            return;
        Activity activity = fragment.getHostActivity();
        // sync mode: 2 = Wi-Fi only, 1 = always on, 0 = off
        int flag = UserConfigPrefs.getCloudSyncStatus(1);
        if (activity == null) {
            return;
        }
        // Each item's flag argument is true only for the stored mode, so exactly one item is
        // marked when the mode is 0, 1 or 2, and none is marked otherwise.
        new ActionSheetDialog(activity).builder()
                .setTitle(fragment.getString(R.string.str_cloud_sync_setting))
                .setCancelable(true)
                .setItemLayoutMode(2)
                .setCancelOnOutsideTouch(true)
                .addItemWithFlag(fragment.getString(R.string.str_cloud_state_wifi),
                        flag == 2, (position) -> {
                            onWifiOnlySelected(position);
                        })
                .addItemWithFlag(fragment.getString(R.string.str_cloud_state_open),
                        flag == 1, (position) -> {
                            onOpenSelected(position);
                        })
                .addItemWithFlag(fragment.getString(R.string.close),
                        flag == 0, (position) -> {
                            onCloseSelected(position);
                        })
                .show();
    }

    private void onWifiOnlySelected(int position) {
        UserConfigPrefs.setCloudSyncStatus(2);
        // The mode is saved before CountHolder is posted, so a subscriber that reloads it, such as
        // the fragment, reads the new value. The label is also set here directly.
        EventBus.getDefault().post(new CountHolder(2));
        fragment.cloudSyncDes.setText(fragment.getString(R.string.str_cloud_state_wifi));
        fragment.presenter.refreshStorageInfo();
    }

    private void onOpenSelected(int position) {
        UserConfigPrefs.setCloudSyncStatus(1);
        EventBus.getDefault().post(new CountHolder(1));
        fragment.cloudSyncDes.setText(fragment.getString(R.string.str_cloud_state_open));
        fragment.presenter.refreshStorageInfo();
    }

    private void onCloseSelected(int position) {
        // Choosing off saves nothing and posts nothing here. Only the confirm button acts, through
        // CloseConfirmListener calling presenter.resetStorage; the cancel button has no listener.
        new CommonDialog(fragment.getHostActivity()).build()
                .setTitle(fragment.getResources().getString(R.string.hint))
                .setMessage(fragment.getResources().getString(R.string.str_close_cloud_tip))
                .setNegativeButton(fragment.getResources().getString(R.string.cancel), null)
                .setPositiveButtonWhite(fragment.getResources().getString(R.string.confirm), new CloseConfirmListener(this)).show();

    }



}
