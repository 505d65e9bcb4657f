/*
 * Callbacks the cloud-storage settings presenter drives: disk info and quota warnings, sync
 * results, storage selection, login outcomes, server address, ad visibility, and the host activity
 * used for prefs, resources and logins.
 */
package app.cloudsettings;

import android.app.Activity;

import com.ellevik.scannerhd.core.user.bean.DiskInfo;

import mvp.View2;

public interface CloudSettingsView extends View2<CloudSettingsPresenter> {
    boolean isAutoSyncOn();

    void showDiskInfo(DiskInfo diskInfo);

    void showDiskFullWarning(DiskInfo diskInfo);

    void onSyncError();

    void onSyncDone();

    void setSelectedStorage(int selectedStorage);

    void onGoogleLoginFailed();

    void onGoogleLoginSuccess(String userName);

    void onDropboxLoginFailed();

    void setServerUrl(String serverUrl);

    void onDropboxLoginSuccess(String accessToken);

    void setAdsVisible(boolean visible);

    Activity getHostActivity();
}
