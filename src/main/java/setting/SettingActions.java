/*
 * Settings-screen actions the view calls on its presenter, typed to SettingView.
 */
package setting;

import mvp.Presenter;

public interface SettingActions extends Presenter<SettingView> {
    void openPrivacySetting();
    void openAgreement();
    void openPolicy();
    void openHelp();
    void checkUpdate();
    void openThirdPartyList();
    void clickVersion();
    void openLicense();
    void toggleAutoUpdate();
}
