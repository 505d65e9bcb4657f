/*
 * Receives the result of a silent VIP refresh and makes one presenter call: onPageShown for a VIP,
 * or onCodeEntered("VIPprivileges") for a non-VIP or a failed load.
 */
package com.ellevik.scannerhd.scanner.vp.setting;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;

class VipInfoListener implements VipManager.VipStateListener {
    final SettingFragment fragment;

    VipInfoListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVipLoadFailed() {
        // A null activity means the fragment is detached, so the result is dropped.
        if (fragment.getActivity25() != null) {
            fragment.presenter.onCodeEntered("VIPprivileges");
        }
    }

    @Override
    public void onVipLoaded(UserVipInfo userVipInfo) {
        if (fragment.getActivity25() != null) {
            if (userVipInfo.isUserVip()) {
                fragment.presenter.onPageShown();
            } else {
                fragment.presenter.onCodeEntered("VIPprivileges");
            }
        }
    }
}
