/*
 * Actions the scan settings screen can request: opening sub-settings screens, refreshing shown
 * values and toggling voice feedback.
 */
package app.settings;

import mvp.Presenter;

public interface ScanSettingsPresenter extends Presenter<ScanSettingsView> {
    void openFilterSetting();

    void updateResolution();

    void setVoiceFeedback(boolean enabled);

    void refreshVoiceSetting();

    void openOcrLanguageSetting();

    void openVoiceSetting();
}
