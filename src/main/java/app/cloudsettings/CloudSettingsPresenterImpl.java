/*
 * Presenter for the cloud-storage settings screen. start() sets the server address and selected
 * storage on the view. The Google and Dropbox logins run through LoginManager2 and report back
 * through view callbacks. Turning sync on or off fetches disk info, then checks quota against the
 * VIP state. The VipManager made in the constructor calls back into this presenter's onVipLoaded
 * and onVipLoadFailed to set ad visibility. Most callbacks check isViewAttached before touching
 * the view.
 */
package app.cloudsettings;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.LocaleInfo;
import app.cloudsync2.CloudProjectDownloadPresenter;
import account.UserConfigPrefs;
import dropbox.DropboxPrefs;
import drive.GoogleAuthManager;
import user.UserManager;
import login.LoginCallback;
import login.LoginManager2;
import model4.CountHolder;
import bolts.Task;
import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;

import mvp.BasePresenter;

public class CloudSettingsPresenterImpl extends BasePresenter<CloudSettingsView>
		implements CloudSettingsPresenter, VipManager.VipStateListener {
	private VipManager settingsHelper;

	public CloudSettingsPresenterImpl(CloudSettingsView cloudStorageView) {
		super(cloudStorageView);
		settingsHelper = new VipManager(this);
	}

	/**
	 * update the server DNS address
	 */
	private void updateServerAddress() {
		// With no session id, the address is chosen by the device's locale check. Otherwise it
		// depends on whether the session id contains a fixed marker string. Each case picks one of
		// two hosts.
		String useUrl = UserManager.getInstance().getSessionId();
		if (TextUtils.isEmpty(useUrl)) {
			String url = "app.docs-global.example/";
			if (LocaleInfo.isInChina(view.getHostActivity())) {
				url = "www.docs-cn.example/";
			}
			view.setServerUrl(url);
		} else {
			String url = "app.docs-global.example/";
			if (useUrl.contains("myvendor")) {
				url = "www.docs-cn.example/";
			}
			view.setServerUrl(url);
		}
	}

	@Override
	public String getUserName() {
		return GoogleAuthManager.getSavedAccount(view.getHostActivity());
	}

	@Override
	public void release() {
		// refresh vip state
		settingsHelper.refreshVipSilently();
	}

	@Override
	public void onVipLoadFailed() {
		if (!isViewAttached()) {
			return;
		}
		view.setAdsVisible(false);
	}

	@Override
	public void setSyncEnabled(final boolean enabled) {
		// Without a logged-in user, the view is only told that sync finished and no disk info is
		// requested.
		if (!UserManager.getInstance().isLoggedIn()) {
			if (isViewAttached()) {
				view.onSyncDone();
			}
			return;
		}
		if (isViewAttached() && !enabled && !view.isAutoSyncOn()) {

			// Shown with an empty message only when disabling sync while auto-sync is already off.
			view.showErrorMessage("");
		}
		CloudProjectDownloadPresenter.refreshDiskInfo(view.getHostActivity(), new CloudProjectDownloadPresenter.DiskInfoCallback() {
			@Override
			public void onFail() {
				if (isViewAttached()) {
					view.onSyncDone();
					if (!enabled && !view.isAutoSyncOn()) {
						view.showLoading();
					}
				}
			}

			@Override
			public void onNotLogin() {
				if (isViewAttached()) {
					view.onSyncError();
				}
			}

			@Override
			public void onSuccess(DiskInfo diskInfo) {
				if (isViewAttached()) {
					view.showDiskInfo(diskInfo);
					checkDiskQuota(diskInfo);

					if (!enabled && !view.isAutoSyncOn()) {
						view.showLoading();
					}
				}
			}
		});
	}

	@Override
	public void resetStorage() {
		// Zero is written to prefs and the view, and CountHolder(0) is passed to EventBus.getDefault().post, before
		// the sync mode is applied again.
		UserConfigPrefs.setCloudSyncStatus(0);
		view.setSelectedStorage(0);
		EventBus.getDefault().post(new CountHolder(0));

		refreshStorageInfo();
	}

	@Override
	public void clearAccessToken() {
		DropboxPrefs.logout(view.getHostActivity());
	}

	@Override
	public boolean hasAccessToken() {
		return !TextUtils.isEmpty(DropboxPrefs.loadAccount(view.getHostActivity()));
	}

	@Override
	public void logoutAccount() {
		GoogleAuthManager.revokeAccess(view.getHostActivity());
	}

	/**
	 * load the selected storage spaces
	 */
	@Override
	public void refreshStorageInfo() {
		// Defaults to 2 when no status is stored, while loadSelectedStorage defaults to 1, so an
		// unset preference gives different values in the two paths.
		int storage = UserConfigPrefs.getCloudSyncStatus(2);
		CloudProjectDownloadPresenter.setSyncMode(BaseApplication.getInstance(), storage);
	}

	@Override
	public void loginWithGoogle() {
		// 显示正在登录中信息
		if (isViewAttached()) {
			view.showErrorMessage(view.getHostActivity().getResources().getString(R.string.logining));
		}

		// login google
		LoginManager2.login(view.getHostActivity(), LoginTypeEnum.GOOGLE, new LoginCallback() {
			@Override
			public void onSuccess(String msg) {
				// 更新UI
				Task.call(new Callable<Object>() {
					@Override
					public Object call() {
						if (isViewAttached()) {
							view.showLoading(); // 隐藏loading窗口
							// login success
							if (isLoggedIn()) {
								view.onGoogleLoginSuccess(getUserName());
							} else {
								view.onGoogleLoginFailed();
							}
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}

			@Override
			public void onError(Exception e) {
				Task.call(new Callable<Object>() {
					@Override
					public Object call() {
						if (isViewAttached()) {
							view.showLoading(); // 隐藏loading窗口
							view.onGoogleLoginFailed();
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		});
	}

	@Override
	public boolean isLoggedIn() {
		// Based only on the saved Google account. setSyncEnabled and checkDiskQuota use
		// UserManager's logged-in state instead.
		return !TextUtils.isEmpty(GoogleAuthManager.getSavedAccount(view.getHostActivity()));
	}

	@Override
	public void start() {
		// Runs every time the presenter starts. updateServerAddress uses the view without checking
		// isViewAttached.
		updateServerAddress();
		loadSelectedStorage();
	}

	@Override
	public void onVipLoaded(UserVipInfo vipTime) {
		if (!isViewAttached()) {
			return;
		}
		// A null or non-VIP result makes ads visible.
		if (vipTime == null || !vipTime.isUserVip()) {
			view.setAdsVisible(true);
		} else {
			view.setAdsVisible(false);
		}
	}

	@Override
	public String getAccessToken() {
		return DropboxPrefs.loadAccount(view.getHostActivity());
	}

	@Override
	public void loadSelectedStorage() {
		int selectedStorage = UserConfigPrefs.getCloudSyncStatus(1);
		if (isViewAttached()) {
			view.setSelectedStorage(selectedStorage);
		}
	}

	@Override
	public void loginWithDropbox() {
		// 显示正在登录中信息
		if (isViewAttached()) {
			view.showErrorMessage(view.getHostActivity().getResources().getString(R.string.logining));
		}
		// login dropbox
		LoginManager2.login(view.getHostActivity(), LoginTypeEnum.DROPBOX, new LoginCallback() {
			// Unlike the Google flow, these callbacks update the view directly without posting to
			// Task.UI_THREAD_EXECUTOR.
			@Override
			public void onSuccess(String msg) {
				// 更新UI
				if (isViewAttached()) {
					view.showLoading(); // 隐藏loading窗口
					view.onDropboxLoginSuccess(msg);
				}
			}

			@Override
			public void onError(Exception e) {
				if (isViewAttached()) {
					view.showLoading(); // 隐藏loading窗口
					view.onDropboxLoginFailed();
				}
			}
		});
	}

	/**
	 * CHECK USER DISK IS FULL
	 *
	 * @param diskInfo DISK INFO
	 */
	private void checkDiskQuota(final DiskInfo diskInfo) {

		if (!UserManager.getInstance().isLoggedIn()) {
			return;
		}
		// A zero disk switch skips the check. Non-numeric space or used values throw
		// NumberFormatException, which is caught below, and no warning is shown.
		if (diskInfo.getDisk_switch() != 0) {
			try {
				final long space = Long.parseLong(diskInfo.getDisk_space());
				final long used = Long.parseLong(diskInfo.getDisk_used());
				// A separate VipManager is used so the result doesn't go to this presenter's own
				// onVipLoaded. Example: space 1000 and used 1000 warns a non-VIP user; a VIP user
				// or a null result gives no warning.
				new VipManager(new VipManager.VipStateListener() {
					@Override
					public void onVipLoaded(UserVipInfo vipTime) {

						if (isViewAttached() && vipTime != null && !vipTime.isUserVip()) {
							if (used >= space) {
								view.showDiskFullWarning(diskInfo);
							}
						}
					}

					@Override
					public void onVipLoadFailed() {
						// If the VIP state can't be loaded, a full disk is still reported.
						if (isViewAttached() && used >= space) {
							view.showDiskFullWarning(diskInfo);
						}
					}
				}).refreshVipSilently();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
