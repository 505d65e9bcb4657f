/*
 * Forwards a tap on the confirm button of the sync-off dialog to the fragment's presenter, which
 * calls resetStorage.
 */
package com.ellevik.scannerhd.cloud.cloudservices;

import android.view.View;

class CloseConfirmListener implements View.OnClickListener {

    final SyncSettingClickListener listener;

    CloseConfirmListener(SyncSettingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.presenter.resetStorage();
    }
}
