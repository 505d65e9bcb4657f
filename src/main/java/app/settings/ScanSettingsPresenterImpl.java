/*
 * Drives the scan settings screen. It reads stored preferences from AppSettings, UserConfigPrefs
 * and CacheHolder, maps them to string resources and pushes them to the view. start binds the
 * voice-switch callback and shows the default quality. refreshVoiceSetting re-pushes language,
 * quality, voice mode and default quality, and does nothing while the view is detached. The open
 * actions launch other activities from the view's host Activity.
 */
package app.settings;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.filter.SelectFilterActivity;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;
import com.ellevik.scannerhd.scanner.vp.setting.voice.ScanVoiceSettingActivity;

import account.UserConfigPrefs;
import app.cache.CacheHolder;
import app.settings2.AppSettings;
import filter.ColorFilterTable;
import mvp.BasePresenter;

public class ScanSettingsPresenterImpl extends BasePresenter<ScanSettingsView>
        implements ScanSettingsPresenter {

    /*画质名称*/
    private int[] qualityLabels = {
            R.string.str_uhd, R.string.str_hd,
            R.string.str_large, R.string.str_low_quality
    };

    public ScanSettingsPresenterImpl(ScanSettingsView view) {
        super(view);
    }

    private void applyDefaultQuality() {
        view.showDefaultQuality(AppSettings.getDefaultPdfSize());
    }

    private void bindVoiceCallback() {
        UserConfigPrefs.fetchDefaultStartPage(new UserConfigPrefs.SyncResultCallback() {
            @Override
            public void onResult(boolean success) {
                // The callback's success flag is shown directly as the voice switch state.
                view.showVoiceSwitch(success);
            }
        });
    }

    @Override
    public void openFilterSetting() {
        SelectFilterActivity.start(view.getHostActivity());
    }

    @Override
    public void updateResolution() {
        // Quality types are 1-based, and values past the table clamp to the last label; for
        // example, type 6 gives index 5, which is clamped to 3 (str_low_quality).
        int index = AppSettings.getScanQualityType() - 1;
        if (index >= qualityLabels.length) {
            index = qualityLabels.length - 1;
        }
        view.showQuality(qualityLabels[index]);
    }

    @Override
    public void setVoiceFeedback(boolean enabled) {
        // Only stores the value; the view is not refreshed here.
        UserConfigPrefs.setDefaultStartPageCompat(enabled);
    }

    @Override
    public void refreshVoiceSetting() {
        if (!isViewAttached()) {
            return;
        }
        view.showLanguage(ColorFilterTable.getFilterNameResId(
                CacheHolder.getCachedValue()
        ));
        updateResolution();
        int voiceMode = UserConfigPrefs.getScanVoice();
        // Voice modes other than 0 and 1 leave resId at 0, and that 0 is passed to the view
        // unchanged.
        int resId = 0;
        if (voiceMode == 0) {
            resId = R.string.scan_voice_setting_follow_system;
        } else if (voiceMode == 1) {
            resId = R.string.scan_voice_setting_mute;
        }
        view.showVoiceMode(resId);
        applyDefaultQuality();
    }

    @Override
    public void start() {
        super.start();
        bindVoiceCallback();
        applyDefaultQuality();
    }

    @Override
    public void openOcrLanguageSetting() {
        OcrLanguageSettingActivity.launch(view.getHostActivity());
    }

    @Override
    public void openVoiceSetting() {
        ScanVoiceSettingActivity.start(view.getHostActivity());
    }
}
