/*
 * Drives the settings page through an InviteCodeView: start fills in the version row, then onStart
 * reads the signed-in user, personal info and VIP state from UserManager and VipManager and pushes
 * them to the view. Each click handler opens one screen, browser page, mail composer, share sheet
 * or clipboard copy, and the ones that need an account send signed-out users to login instead.
 * Every handler that touches the activity first checks canOpen, so calls made once the view is
 * gone or has no activity do nothing. onCopyClick re-runs onStart to redraw the user state.
 */
package com.ellevik.scannerhd.scanner.vp.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.equitydetail.EquityDetailActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.BindPhoneDialog;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.setting.about.AboutActivity;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;
import com.ellevik.scannerhd.scanner.vp.setting.recycled.RecycledActivity;
import com.ellevik.scannerhd.scanner.vp.setting.scannsetting.ScanSettingActivity;
import com.ellevik.scannerhd.scanner.vp.setting.subscribemanage.SubscribeManageActivity;

import account.UserConfigPrefs;
import app.file.AppInfoUtil;
import app.file.ClipboardUtils;
import app.file.MarketUtils;
import app.file.ShareUtils;
import app.invitecode.InviteCodePresenter;
import app.invitecode.InviteCodeView;
import config.url.ApiUrls;
import mvp.BasePresenter;
import ui.dialog.Toaster;
import user.UserManager;

/**
 * Presenter of the settings ("me") page: fills in the user, VIP and cloud state and opens the
 * screen behind each row.
 */
public class SettingPresenterImpl extends BasePresenter<InviteCodeView> implements InviteCodePresenter {

    public SettingPresenterImpl(InviteCodeView view) {
        super(view);
    }

    /**
     * The activity is asked of the view on every call rather than kept, so it always follows the
     * view's current host.
     */
    private Activity activity() {
        return view.getActivity25();
    }

    /**
     * Guard for each handler that needs a Context: false once the view is detached or returns no
     * activity.
     */
    private boolean canOpen() {
        return isViewAttached() && activity() != null;
    }

    /**
     * Shared by the handlers that need an account: onResume, onVipStateChanged and onRetryClick.
     */
    private void openLogin() {
        LoginMainActivity.start(activity(), 0, 36);
    }

    private void openBrowser(String url) {
        BrowserActivity.launch(activity(), "", url);
    }

    /**
     * Builds the one text used both for sharing (onExchangeClick) and for copying
     * (onNetworkError): the formatted share line with the app name, a space, then the download
     * URL.
     */
    private String getShareText() {
        String appName = activity().getString(R.string.app_name);
        return String.format(activity().getString(R.string.str_share_app_content_format), appName)
                + " " + ApiUrls.getDownloadUrl(activity());
    }

    @Override
    public void start() {
        if (!canOpen()) {
            return;
        }
        // Shows the installed version name prefixed with V; the next line passes whether
        // AppInfoUtil.isVersionAbove holds against the newest version code kept in
        // UserConfigPrefs.
        view.showCode("V" + AppInfoUtil.getVersionName(activity()));
        view.setCodeVisible(AppInfoUtil.isVersionAbove(activity(), UserConfigPrefs.getNewestVersionCode()));
        // Passes whether the package com.android.vending is installed, the same package
        // onInviteCodeInput opens the market with.
        view.showLoading(MarketUtils.isAppInstalled(activity(), "com.android.vending"));
        // Fills the user state too, so a single start call draws the whole page.
        onStart();
    }

    @Override
    public void onStart() {
        if (!canOpen()) {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        boolean loggedIn = userManager.isLoggedIn();
        PersonalInfo personalInfo = userManager.getPersonalInfo();
        // Personal info or its user part may be missing, so each read below falls back on null,
        // zero or stored prefs.
        CloudUserInfo userInfo = personalInfo == null ? null : personalInfo.getUser_info();
        UserVipInfo vipInfo = VipManager.getVipInfo();
        boolean vip = vipInfo != null && vipInfo.isUserVip();
        // Without user info the uid comes from UserConfigPrefs, so a signed-out page still shows a
        // stored one.
        String uid = userInfo == null ? UserConfigPrefs.getUidInt() : userInfo.getUid_int();

        // The nickname shows only when signed in with user info present; otherwise the login_title
        // string stands in.
        String name = loggedIn && userInfo != null ? userInfo.getNickname() : activity().getString(R.string.login_title);
        view.showRewardDetail(name, userInfo == null ? null : userInfo.getAvatar(), vip, uid);
        view.showUid(uid);
        view.updateVipState(vip, loggedIn, userInfo == null ? 0 : userInfo.getIdentity_tag());
        int days = vipInfo == null ? 0 : vipInfo.getVip_days();
        // The page takes the expiry in seconds; the VIP info holds milliseconds.
        long expiredIn = vipInfo == null ? 0 : vipInfo.getVip_expired_in() / 1000;
        // With no VIP info, days is 0 and the text reads 0 days left.
        String tips = activity().getString(R.string.setting_vip_days_left, String.valueOf(days));
        view.showUserInfo(vip, false, true, uid, UserConfigPrefs.getCloudSyncStatus(1), expiredIn, days, tips);
        // Sharing is on only for a VIP with 15 or fewer days left: a VIP with 10 days gives true,
        // one with 16 gives false, and any non-VIP gives false.
        view.setShareEnabled(vip && days <= 15);
        // True only for a signed-in user whose stored telephone is empty.
        view.setRefreshing(loggedIn && TextUtils.isEmpty(userManager.getTelephone()));
        view.setLoadingIndicator(!vip);

        // Disk usage is shown only when signed in and disk info exists; the code length gets the
        // cloud sync status when signed in and -1 otherwise.
        if (loggedIn) {
            DiskInfo diskInfo = userManager.getDiskInfo();
            if (diskInfo != null) {
                view.showDialog(diskInfo.getDisk_used(), diskInfo.getDisk_space());
            }
            view.setCodeLength(UserConfigPrefs.getCloudSyncStatus(1));
        } else {
            view.setCodeLength(-1);
        }
    }

    @Override
    public void onPause() {
        if (canOpen()) {
            // Opens the scan settings screen.
            ScanSettingActivity.launch(activity());
        }
    }

    @Override
    public void onResume() {
        if (!canOpen()) {
            return;
        }
        // A signed-in user gets the bind-phone dialog; anyone else is sent to login.
        if (UserManager.getInstance().isLoggedIn()) {
            new BindPhoneDialog(activity(), view, 6).show();
        } else {
            openLogin();
        }
    }

    @Override
    public void onDestroy() {
        detachView();
    }

    @Override
    public void onShareClick() {
        if (canOpen()) {
            AboutActivity.launch(activity());
        }
    }

    @Override
    public void onLoginRequired() {
        if (canOpen()) {
            openBrowser(ApiUrls.getFeedbackUrl(activity()));
        }
    }

    @Override
    public void onInviteCodeInput() {
        if (canOpen()) {
            MarketUtils.openMarket(activity(), "com.android.vending");
        }
    }

    @Override
    public void onDialogDismiss() {
        // Needs no activity, so it checks only that the view is attached.
        if (isViewAttached()) {
            view.showToast();
        }
    }

    @Override
    public void onInviteCodeFailure() {
        if (!canOpen()) {
            return;
        }
        // Opens a mail composer addressed to the contact_us_email string, with the app name as
        // subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity().getString(R.string.contact_us_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity().getString(R.string.app_name));
        try {
            activity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles mailto, so the view shows its error state instead of the
            // call throwing.
            view.showErrorState();
        }
    }

    @Override
    public void onRefreshClick() {
        if (canOpen()) {
            openBrowser(ApiUrls.getSdkShareUrl(activity()));
        }
    }

    @Override
    public void onConfirmClick() {
        if (canOpen()) {
            // SettingActivity reads the count left in the bin from this request's result.
            activity().startActivityForResult(new Intent(activity(), RecycledActivity.class), 610);
        }
    }

    @Override
    public void onInviteCodeSuccess() {
        if (canOpen()) {
            openBrowser(ApiUrls.getHelpUrl(activity()));
        }
    }

    @Override
    public void onVipStateChanged(boolean fromHeader) {
        if (!canOpen()) {
            return;
        }
        // Signed in opens the personal center; otherwise login.
        if (UserManager.getInstance().isLoggedIn()) {
            PersonalCenterActivity.start(activity());
        } else {
            openLogin();
        }
    }

    @Override
    public void onCancelClick() {
        if (canOpen()) {
            OcrLanguageSettingActivity.launch(activity());
        }
    }

    @Override
    public void onRetryClick() {
        if (!canOpen()) {
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            SubscribeManageActivity.start(activity());
        } else {
            openLogin();
        }
    }

    @Override
    public void onCodeEntered(String pageFrom) {
        if (canOpen()) {
            // Opens the purchase page with banner type 6 and feature "set"; after a purchase
            // there, VipManager asks the server for the VIP state again.
            VipManager.openBuyVelreRix(activity(), 6, pageFrom, "set", true);
        }
    }

    @Override
    public void onPageShown() {
        if (canOpen()) {
            EquityDetailActivity.launch(activity(), 0);
        }
    }

    @Override
    public void onExchangeClick() {
        if (canOpen()) {
            ShareUtils.shareText(activity(), activity().getString(R.string.setting_share_app), getShareText());
        }
    }

    @Override
    public void onNetworkError() {
        if (canOpen()) {
            // Copies the same text onExchangeClick shares, then confirms with the copy_success
            // toast.
            ClipboardUtils.copyText(activity(), getShareText());
            Toaster.showResource(R.string.copy_success);
        }
    }

    @Override
    public void onCopyClick() {
        onStart();
    }
}
