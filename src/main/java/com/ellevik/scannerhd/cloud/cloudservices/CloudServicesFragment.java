/*
 * Shows and edits the cloud sync settings and reacts to account, disk and sync events. initContent
 * inflates the page, creates the shared CloudProjectDownloadPresenter and wires the views and
 * click handlers. Each onResume refreshes the Dropbox and Google labels and the space row from
 * UserManager and the presenter, then calls presenter.start, setSyncEnabled and release. EventBus
 * handlers keep the spinner, the space row and the sync-mode text current.
 * SyncSettingClickListener and CloseConfirmListener reach into the package-private presenter and
 * cloudSyncDes fields, and refreshBindState uses the presenter without a null check, so
 * attachPresenter has to run before the page resumes.
 */
package com.ellevik.scannerhd.cloud.cloudservices;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.CloudCapacityStatusDialog;
import com.ellevik.scannerhd.scanner.view.CloudOverflowDialog;
import com.ellevik.scannerhd.scanner.view.DashTextView;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import analytics.storage.Analytics;

import app.cloudsettings.CloudSettingsPresenter;
import app.cloudsettings.CloudSettingsView;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.file.ClickUtils;
import app.file.DigitUtils;
import app.file.LocaleInfo;
import app.file.SizeFormat;
import app.wrapper.IntBox;

import user.UserManager;

import logging.Logger;

import model4.BindSuccessEvent;
import model4.CountHolder;
import model4.FlagHolder;
import model4.PersonalInfoHolder;
import model4.DiskInfoChanged;
import model4.SyncStarted;
import events.UserStateChangedEvent;

import mvp.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * Cloud settings page: sync state and mode, cloud space usage, and Google Drive / Dropbox binding.
 * The presenter arrives through attachPresenter rather than being built here.
 */
public class CloudServicesFragment extends BaseFragment<CloudSettingsPresenter> implements CloudSettingsView {
    private final String TAG = "CloudServicesFragment";

    private TextView tvSync;
    private TextView tvIncreaseCloud;
    private ImageView ivSyncing;
    private ObjectAnimator rotateAnimator;


    private RelativeLayout layoutScannerLogin;
    private RelativeLayout layoutGoogleBind;
    private RelativeLayout layoutDropboxBind;
    private TextView dropboxAccount;
    private TextView googleDriveAccount;
    private RelativeLayout cloudSpaceLayout;
    private TextView spaceInfoTv;
    private TextView spacePercentageTv;
    private ProgressBar progressBar;
    private DashTextView cloudWebsite;
    private TextView tvCopy;
    private ImageView ivTipClose;
    private View llTip;
    private View layoutCloudSync;
    /**
     * Package-private because SyncSettingClickListener writes the chosen mode's label into it
     * directly.
     */
    TextView cloudSyncDes;
    /**
     * Package-private so the sync-mode listeners can call refreshStorageInfo and resetStorage; it
     * is set only by attachPresenter.
     */
    CloudSettingsPresenter presenter;

    /**
     * Created lazily by getSyncHelper. While it is null, isAutoSyncOn reports false.
     */
    private CloudProjectDownloadPresenter syncHelper;

    public static CloudServicesFragment newInstance() {
        return new CloudServicesFragment();
    }

    @Override
    public void initContent(View v, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_cloud_services);

        // Creates the sync helper up front, so isAutoSyncOn reflects the real sync flag from this
        // point on.
        getSyncHelper();

        initViews();
        bindClickListeners();
    }

    private CloudProjectDownloadPresenter getSyncHelper() {
        if (syncHelper == null) {
            syncHelper = new CloudProjectDownloadPresenter(getHostActivity());
        }
        return syncHelper;
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    private void initViews() {
        setMidText(R.string.cloud_services);

        tvSync = (TextView) findChildView(R.id.tv_sync);
        tvIncreaseCloud = (TextView) findChildView(R.id.tv_increase_cloud);
        ivSyncing = (ImageView) findChildView(R.id.iv_syncing);
        cloudSyncDes = (TextView) findChildView(R.id.tv_cloud_sync_des);

        layoutScannerLogin = (RelativeLayout) findChildView(R.id.layout_scanner_diver_login);
        layoutGoogleBind = (RelativeLayout) findChildView(R.id.layout_google_diver_bind);
        layoutDropboxBind = (RelativeLayout) findChildView(R.id.layout_dropbox_bind);

        dropboxAccount = (TextView) findChildView(R.id.dropbox_account);
        googleDriveAccount = (TextView) findChildView(R.id.google_drive_account);
        cloudSpaceLayout = (RelativeLayout) findChildView(R.id.cloud_space_layout);
        spaceInfoTv = (TextView) findChildView(R.id.space_info_tv);
        spacePercentageTv = (TextView) findChildView(R.id.space_percentage_tv);
        progressBar = (ProgressBar) findChildView(R.id.pb_progressbar);
        cloudWebsite = (DashTextView) findChildView(R.id.tv_cloud_website);
        tvCopy = (TextView) findChildView(R.id.tv_copy);
        ivTipClose = (ImageView) findChildView(R.id.iv_tip_close);
        layoutCloudSync = findChildView(R.id.rl_cloud_sync);
        llTip = findChildView(R.id.ll_tip);
        tvIncreaseCloud.setOnClickListener(v -> onAddSpaceClick(v));
        ivTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which ClickUtils.isClickWithin(200) returns true are ignored; several
                // other handlers here use the same guard.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                if (llTip != null) {
                    llTip.setVisibility(View.GONE);
                }
            }
        });
        // The Google Drive and Dropbox rows are hidden when LocaleInfo.isInChina returns true, so
        // their bind handlers can only be reached otherwise.
        layoutGoogleBind.setVisibility(LocaleInfo.isInChina(getHostActivity()) ? View.GONE : View.VISIBLE);
        layoutDropboxBind.setVisibility(LocaleInfo.isInChina(getHostActivity()) ? View.GONE : View.VISIBLE);
        cloudSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                showCapacityDialog();
            }
        });
        // The listener keeps this fragment so its option callbacks can update cloudSyncDes and
        // call the presenter.
        layoutCloudSync.setOnClickListener(new SyncSettingClickListener(this));
        // Sets the spinner from the current sync flag. After this, SyncStarted and FlagHolder
        // keep it current.
        updateSyncState();
    }

    private void onAddSpaceClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        VipManager.openBuyVelreRix(requireActivity(), 39, "addspace", "cloud_space", true);
    }

    /**
     * Has the same effect as confirming "off" in the sync-mode sheet: both paths end in
     * presenter.resetStorage.
     */
    private void onOverflowCloseClick(View view) {
        presenter.resetStorage();
    }

    private void copyWebsite() {
        Analytics.trackEvent("scannerHD_psc_cloudManager_copy_click", null);
        ClipboardManager clipManager = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipManager) {
            ClipData clipData = ClipData.newPlainText("cloud website", cloudWebsite.getText().toString().trim());
            clipManager.setPrimaryClip(clipData);
        }
        // The success toast appears even when no clipboard service is returned and nothing was
        // copied.
        showSuccessToast(getString(R.string.copied_to_clipboard), 1000);
    }

    @Override
    public void setServerUrl(String url) {
        cloudWebsite.setText(url.replace("www.",""));
    }

    @Override
    public void setAdsVisible(boolean visible) {
        tvIncreaseCloud.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEventMainThread(IntBox value) {
        // Only a boxed value of 1 starts a sync through the shared helper; any other value is
        // ignored.
        if (value.getValue() == 1 ) {
            Logger.debug(TAG, "EBSyncProjectAfterLogin");
            getSyncHelper().requestSync();
        }
    }

    @Override
    public void onDropboxLoginSuccess(String accessToken) {
        // The Dropbox label shows the access token string itself, the same way refreshBindState
        // fills it.
        dropboxAccount.setText(accessToken);
    }

    @Override
    public void onDropboxLoginFailed() {
        showMessage(getActivity().getResources().getString(R.string.login_fail), 3000);
    }

    @Override
    public void onGoogleLoginSuccess(String name) {
        googleDriveAccount.setText(name);
    }

    @Override
    public void onGoogleLoginFailed() {
        showMessage(getActivity().getResources().getString(R.string.login_fail), 3000);
    }

    private void bindClickListeners(){
        layoutScannerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager cloudUserManager = UserManager.getInstance();
                // When logged in, a tap starts a sync and records an analytics event. When logged
                // out, the tap opens the login screen and requests no sync.
                if (cloudUserManager.isLoggedIn()) {
                    getSyncHelper().requestSync();
                    HashMap<String, Object> reportMap = new HashMap<>(1);
                    reportMap.put("type", "cloudManager");
                    Analytics.trackEvent("scannerHD_psc_cloud_cloudSync_byUser", reportMap);
                } else {
                    LoginMainActivity.start(getActivity(), 6, 39);
                }
            }
        });
        layoutGoogleBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google binding state comes from presenter.isLoggedIn, while Dropbox uses
                // hasAccessToken. A bound account opens the unbind sheet, and an unbound one
                // starts that provider's login.
                if (presenter.isLoggedIn()) {
                    showUnbindDialog(1);
                } else {
                    presenter.loginWithGoogle();
                }

            }
        });
        layoutDropboxBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.hasAccessToken()) {
                    showUnbindDialog(0);
                } else {
                    presenter.loginWithDropbox();
                }
            }
        });
        cloudWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyWebsite();
            }
        });
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                copyWebsite();
            }
        });
    }

    /**
     * type selects the account: 0 unbinds Dropbox through clearAccessToken, 1 logs out of Google,
     * and any other value does nothing on confirm. The label is reset to the not-bound text at
     * once, without waiting for the next refreshBindState.
     */
    private void showUnbindDialog(int type) {
        Logger.log("showUnbindDialog");
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true).setCancelOnOutsideTouch(true)
                .setTitle(getString(R.string.third_cloud_unbind));
        dialog.addItem(getString(R.string.third_cloud_unbind_sure), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (type == 0) {
                    presenter.clearAccessToken();
                    dropboxAccount.setText(getResources().getString(R.string.third_no_bind));
                } else if (type == 1) {
                    presenter.logoutAccount();
                    googleDriveAccount.setText(getResources().getString(R.string.third_no_bind));
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean isAutoSyncOn() {
        // Reports false until initContent creates the helper. After that it returns the static
        // sync flag, which the host activity uses to block Back.
        if (syncHelper == null) {
            return false;
        }
        return CloudProjectDownloadPresenter.isSyncing();
    }

    @Override
    public void showDiskInfo(DiskInfo diskInfo) {
        // The DiskInfo argument is not used; refreshSpaceInfo reads the stored value from
        // UserManager instead.
        refreshSpaceInfo();
    }

    @Override
    public void showDiskFullWarning(DiskInfo diskInfo) {
        // The dialog's sync-off action goes to onOverflowCloseClick, which resets storage through
        // the presenter.
        new CloudOverflowDialog(requireContext()).setDiskInfo(diskInfo)
                .setSyncOffListener(v -> onOverflowCloseClick(v)).show();

    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onSyncError() {
        final UserManager cloudUserManager = UserManager.getInstance();
        // Logs out and broadcasts BindSuccessEvent first, then opens the login screen after 300 ms
        // through a Handler on the current thread.
        cloudUserManager.logout();
        EventBus.getDefault().post(new BindSuccessEvent());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // The fragment may be detached by the time the delay ends. In that case getContext
                // returns null and the login screen is not opened.
                if (context == null) {
                    return;
                }
                LoginMainActivity.start(context, 0, 39);
            }
        }, 300);
    }

    @Override
    public void onSyncDone() {

    }

    @Override
    public void attachPresenter(CloudSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    private void refreshBindState() {

        // Runs on every onResume, so the labels and the space row reflect any binding or login
        // change made while the page was hidden.
        refreshSpaceInfo();

        if (presenter.hasAccessToken()) {
            dropboxAccount.setText(presenter.getAccessToken());
        } else {
            dropboxAccount.setText(getResources().getString(R.string.third_no_bind));
        }
        if (presenter.isLoggedIn()) {

            String username = presenter.getUserName();

            googleDriveAccount.setText(username);
        } else {
            googleDriveAccount.setText(getResources().getString(R.string.third_no_bind));
        }
        // presenter.start runs only after the labels have been set from the presenter's current
        // state.
        presenter.start();
    }

    private void showSyncing() {
        // The spinner and the tvSync label are shown in turn: while syncing only the rotating icon
        // is visible, and when stopped only the label is.
        ivSyncing.setVisibility(View.VISIBLE);
        startRotate();
        tvSync.setVisibility(View.GONE);
    }

    private void showSyncStopped() {
        ivSyncing.setVisibility(View.GONE);
        stopRotate();
        tvSync.setVisibility(View.VISIBLE);
    }

    private void updateSyncState() {
        // Reads the same static flag as isAutoSyncOn, so the first spinner state matches a sync
        // that was already running when the page opened.
        if (CloudProjectDownloadPresenter.isSyncing()) {
            showSyncing();
        } else {
            showSyncStopped();
        }
    }

    private void showCapacityDialog() {
        CloudCapacityStatusDialog dialog = new CloudCapacityStatusDialog(getHostActivity()).setSource(5);
        UserManager cloudUserManager = UserManager.getInstance();
        DiskInfo diskInfo = cloudUserManager.getDiskInfo();
        // Without cached disk info no dialog is shown. Otherwise the dialog appears only once the
        // silent VIP refresh calls back.
        if (diskInfo == null) {
            Logger.error(TAG, " local disk info null return");
            return;
        }
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoadFailed() {
                // If the VIP lookup fails, the dialog still opens, with the VIP flag passed as
                // false.
                dialog.updateCapacity(diskInfo.getDisk_used(), diskInfo.getDisk_space(), false);
                dialog.show();
            }

            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                dialog.updateCapacity(diskInfo.getDisk_used(), diskInfo.getDisk_space(), vipInfo.isUserVip());
                dialog.show();
            }
        });
        vipManager.refreshVipSilently();

    }

    private String buildSpaceText(DiskInfo diskInfo) {
        try {
            if (diskInfo == null) {
                return "";
            }
            String small = SizeFormat.formatFileSize(diskInfo.getDisk_space());

            String used = SizeFormat.formatFileSize(diskInfo.getDisk_used());

            // An empty formatted total returns an empty string, which makes refreshSpaceInfo hide
            // the space row. An empty used value falls back to "0MB".
            if (!TextUtils.isEmpty(small)) {

                String result = TextUtils.isEmpty(used) ? "0MB" : used;

                // The result is the used size, a slash, then the total size, each as
                // SizeFormat.formatFileSize returned it.
                return result + "/" + small;

            } else {

                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any formatting exception returns an empty string, which in turn hides the space row.
            return "";
        }
    }

    private String updateProgress(DiskInfo diskInfo) {
        try {
            if (diskInfo == null) {
                return "";
            }
            // Sizes that are not numeric stay 0 instead of throwing.
            long diskSpace = 0L;
            long diskUsed = 0L;
            if (DigitUtils.isNumeric(diskInfo.getDisk_space())) {
                diskSpace = Long.valueOf(diskInfo.getDisk_space());
            }
            if (DigitUtils.isNumeric(diskInfo.getDisk_used())) {
                diskUsed = Long.valueOf(diskInfo.getDisk_used());
            }

            // refreshSpaceInfo has just made this row visible, so a zero total hides it again
            // here.
            if (diskSpace == 0L) {
                cloudSpaceLayout.setVisibility(View.GONE);
            }
            // ProgressBar takes int values, so both long sizes are divided by the same scale to
            // fit. For example, a total of 5,000,000,000 gives scale 5,000,000,000 / 2,147,483,647
            // + 1 = 3 and max 1,666,666,666, and 3,000,000,000 used gives progress 1,000,000,000.
            // Any total up to Integer.MAX_VALUE gives scale 1, so the raw values are used.
            long scale = diskSpace / Integer.MAX_VALUE + 1;
            progressBar.setMax((int) (diskSpace / scale));
            // Math.min caps the used value before the cast, so a value beyond the int range cannot
            // wrap.
            progressBar.setProgress((int) Math.min(diskUsed / scale, Integer.MAX_VALUE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The return value is empty in every case; callers use this method only for its effect on
        // the bar.
        return "";
    }

    private String buildPercentText(DiskInfo diskInfo) {
        try {
            if (diskInfo == null) {
                return "";
            }
            // Percentage formatting is left to SizeFormat. An empty result hides the space row.
            return SizeFormat.formatPercent(diskInfo.getDisk_used(), diskInfo.getDisk_space());

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private void refreshSpaceInfo() {
        // When logged out, both the sync-mode row and the space row are hidden. When logged in,
        // the sync-mode row is shown, and the space row only when disk info exists and both texts
        // are non-empty.
        if (UserManager.getInstance().isLoggedIn()) {
            layoutCloudSync.setVisibility(View.VISIBLE);
            DiskInfo diskInfo = UserManager.getInstance().getDiskInfo();
            if (diskInfo != null) {
                String spaceString = buildSpaceText(diskInfo);
                String percentString = buildPercentText(diskInfo);
                if (!TextUtils.isEmpty(spaceString) && !TextUtils.isEmpty(percentString)) {
                    spacePercentageTv.setText(percentString);
                    spaceInfoTv.setText(spaceString);
                    cloudSpaceLayout.setVisibility(View.VISIBLE);
                    // Runs after the row is made visible, because updateProgress hides it again
                    // when the total is zero.
                    updateProgress(diskInfo);
                } else {
                    cloudSpaceLayout.setVisibility(View.GONE);
                }
            } else {
                cloudSpaceLayout.setVisibility(View.GONE);
            }
        } else {
            cloudSpaceLayout.setVisibility(View.GONE);
            layoutCloudSync.setVisibility(View.GONE);
        }
    }

    public void startRotate() {
        // One animator is reused. A call while it is running does nothing, and a call after cancel
        // restarts it from 0 degrees.
        if (rotateAnimator != null) {
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            }
            return;
        }
        rotateAnimator = ObjectAnimator.ofFloat(ivSyncing, "rotation", 0f, 360f);
        rotateAnimator.setDuration(2000);
        // A repeat count of -1 is ObjectAnimator.INFINITE, and a null interpolator gives linear
        // motion, so the icon turns steadily at one turn per 2000 ms.
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setInterpolator(null);
        rotateAnimator.start();
    }

    public void stopRotate() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // cancel leaves the icon at its current angle; showSyncStopped hides the icon at the
            // same moment.
            rotateAnimator.cancel();
        }
    }

    @Subscribe
    public void onEventMainThread(final CountHolder holder) {
        // SyncSettingClickListener posts a CountHolder after saving a new mode. Receiving one asks
        // the presenter to reload the selected mode; the holder's count is not read.
        if (presenter != null) {
            presenter.loadSelectedStorage();
        }
    }

    @Subscribe
    public void onEventMainThread(DiskInfoChanged event) {
        refreshSpaceInfo();
    }

    @Subscribe
    public void onEventMainThread(UserStateChangedEvent event) {
        refreshSpaceInfo();
    }

    @Subscribe
    public void onEventMainThread(FlagHolder holder) {
        // Any FlagHolder stops the spinner; its contents are not read.
        showSyncStopped();
    }

    @Subscribe
    public void onEventMainThread(SyncStarted event) {
        showSyncing();
    }

    @Subscribe
    public void onEventMainThread(PersonalInfoHolder personalInfoHolder) {
        Logger.log("onEventMainThread");
        PersonalInfo personalInfo = personalInfoHolder.getPersonalInfo();
        // Shows the space row whenever the personal info carries user info, without the disk-info
        // and text checks that refreshSpaceInfo applies.
        if (personalInfo != null && personalInfo.getUser_info() != null) {
            cloudSpaceLayout.setVisibility(View.VISIBLE);
        } else {
            cloudSpaceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLeftClick() {
        getActivity().finish();
    }

    @Override
    public void setSelectedStorage(int storage) {

        // Does nothing if initViews has not yet bound the label.
        if (cloudSyncDes == null) {
            return;
        }
        int id;
        // 2: Wi-Fi only, 1: always on, 0: off; other values leave the text unchanged
        switch (storage) {
            case 2:
                id = R.string.str_cloud_state_wifi;
                break;
            case 1:
                id = R.string.str_cloud_state_open;
                break;
            case 0:
                id = R.string.close;
                break;
            default:
                return;
        }

        cloudSyncDes.setText(getString(id));
    }

    @Override
    public void onResume() {

        super.onResume();

        // Refreshes the labels and calls presenter.start before the sync-enabled flag is updated
        // below.
        refreshBindState();

        if (presenter != null) {
            // Sync is enabled only when UserManager holds disk info, and release is called right
            // after setting it.
            boolean syncEnable = UserManager.getInstance().getDiskInfo() != null;
            presenter.setSyncEnabled(syncEnable);
            presenter.release();
        }
    }
}
