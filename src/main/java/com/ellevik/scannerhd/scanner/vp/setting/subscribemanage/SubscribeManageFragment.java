/*
 * Shows the subscription management page, whose main control is an auto-renew switch. Turning the
 * switch on silently refreshes VIP status, and when that fails or the user is not a VIP it sends
 * the user to the renewal purchase page and closes this screen. Turning it off asks for
 * confirmation and then calls the presenter's uploadData. The presenter reports back through the
 * CloudSyncView methods: showLoadingDialog sets the switch off, and onSyncDone sets it off and
 * shows a network-error toast. A red badge marks the auto-renew item the first time the page is
 * seen.
 */
package com.ellevik.scannerhd.scanner.vp.setting.subscribemanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.view.SwitchView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import account.AppConfigPrefs;
import analytics.storage.Analytics;
import app.cloudsync.CloudSyncPresenter;
import app.cloudsync.CloudSyncView;
import mvp.Presenter;
import ui.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

public class SubscribeManageFragment extends BaseFragment<CloudSyncPresenter> implements CloudSyncView {

    private SwitchView autoRenewSwitch;
    private CloudSyncPresenter presenter;
    private TextView redBadge;

    public static SubscribeManageFragment newInstance() {
        return new SubscribeManageFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(CloudSyncPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSyncState(boolean isOpen) {
        if (autoRenewSwitch != null) {
            autoRenewSwitch.setOpened(isOpen);
        }
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        addContentLayout(R.layout.fragment_subscribe_manage);
        initViews();
        presenter.start();
    }

    /**
     * The host is finished after the purchase page is opened, so pressing back there does not
     * return to this screen.
     */
    private void jumpToRenewManage() {
        // 跳到续费管理
        VipManager.openBuyVelreRix(requireActivity(), 45, "vipRenewManage", "set", true);
        // 关闭当前Activity
        requireActivity().finish();
    }

    private void initViews() {
        setMidText(R.string.str_subscrib_manage);
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        redBadge = (TextView) findChildView(R.id.tv_auto_renew_red_badge);
        // The flag is set on the first visit, so the badge shows once and stays hidden on every
        // later visit.
        if (AppConfigPrefs.isAutoRenewShown()) {
            redBadge.setVisibility(View.GONE);
        } else {
            redBadge.setVisibility(View.VISIBLE);
            AppConfigPrefs.markAutoRenewShown();
        }

        // 自动续费开关
        autoRenewSwitch = (SwitchView) findChildView(R.id.switch_auto_renew);
        autoRenewSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Reached only from the confirm button of the close dialog. The analytics event
            // carries the current VIP type under "type".
            private void confirmClose(View v) {
                // 关闭开关
                presenter.uploadData();
                Map<String, Object> elements = new HashMap<>(1);
                elements.put("type", VipManager.getVipInfo().getVip_type());
                Analytics.trackEvent("scannerHD_psc_me_Confirmbutton_click", elements);
            }

            @Override
            public void onOpen(View v) {
                // 判断是否是vip
                new VipManager(new VipManager.VipStateListener() {
                    @Override
                    public void onVipLoadFailed() {
                        jumpToRenewManage();
                    }

                    @Override
                    public void onVipLoaded(UserVipInfo vipInfo) {
                        if (!vipInfo.isUserVip()) {
                            jumpToRenewManage();
                        }
                    }
                }).refreshVipSilently();
            }

            @Override
            public void onClose(View v) {
                new CommonDialog(requireActivity()).build()
                        .setTitle(getResources().getString(R.string.str_confirm_close_auto_renew))
                        .setMessage(getResources().getString(R.string.str_close_auto_renew_msg))
                        .setPositiveButtonWhite(getResources().getString(R.string.confirm), view -> confirmClose(view))
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
                Analytics.trackEvent("scannerHD_psc_me_Offwindow_show", null);
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        showSyncState(false);
    }

    @Override
    public Activity getHostActivity() {
        return requireActivity();
    }

    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        if ((null != activity)) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onSyncDone() {
        autoRenewSwitch.setOpened(false);
        ToastUtils.showShort(R.string.network_err);
    }

}
