/*
 * Actions the cloud-storage settings screen can ask of its presenter: sign-in with Google or
 * Dropbox, token and account handling, sync toggling and storage selection.
 */
package app.cloudsettings;

import mvp.Presenter;

/**
 * 云存储设置
 */
public interface CloudSettingsPresenter extends Presenter<CloudSettingsView> {
    void release();

    String getUserName();

    void setSyncEnabled(boolean isChecked);

    void resetStorage();

    void clearAccessToken();

    boolean hasAccessToken();

    void logoutAccount();

    void refreshStorageInfo();

    void loginWithGoogle();

    boolean isLoggedIn();

    String getAccessToken();

    void loadSelectedStorage();

    void loginWithDropbox();
}
