/*
 * Display callbacks the scan settings presenter drives, mostly taking string resource ids, plus
 * the host Activity used to launch other screens.
 */
package app.settings;

import android.app.Activity;

import mvp.View2;

public interface ScanSettingsView extends View2<ScanSettingsPresenter> {
    void showQuality(int resId);

    void showVoiceSwitch(boolean enabled);

    Activity getHostActivity();

    void showLanguage(int resId);

    void showDefaultQuality(int sizeType);

    void showVoiceMode(int resId);
}
