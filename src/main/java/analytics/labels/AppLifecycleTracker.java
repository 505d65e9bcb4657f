/*
 * Records app open, close and first-launch events. Open and close are skipped until the privacy
 * policy is accepted. Events go to AnalysisManager for local files and, for open and first launch,
 * also to Analytics.trackEvent. The close path also starts an upload of the stored events.
 */
package analytics.labels;

import android.content.Context;
import android.text.TextUtils;

import account.AppConfigPrefs;
import analytics.storage.Analytics;
import app.channel.ChannelUtils;
import app.file.LocaleInfo;
import app.privacy.PrivacyPolicyPresenter;
import app.settings2.AppSettings;
import config.flags.AppFlags;

import java.util.HashMap;
import java.util.Map;

public class AppLifecycleTracker {

    public static void trackAppClose(String from) {
        // 未同意隐私政策时不埋点
        if (PrivacyPolicyPresenter.shouldShowPrivacy()) {
            return;
        }

        // A null or empty source view skips the appClose event, but the upload below still runs.
        if (!TextUtils.isEmpty(from)) {
            HashMap<String, Object> params = new HashMap<>(4);
            params.put("type", "back");
            params.put("view", from);
            AnalysisManager.eventActionWithMap("appClose", params);
        }
        AnalysisManager.uploadAnalysis();
    }

    public static void trackAppOpen() {
        // 未同意隐私政策时不埋点
        if (PrivacyPolicyPresenter.shouldShowPrivacy()) {
            return;
        }

        AnalysisManager.eventAction("appOpen");
        Analytics.trackEvent("scannerHD_psc_global_global_appOpen", null);
    }

    /**
     * 首次启动app
     *
     * @param context
     */
    public static void trackFirstOpen(Context context) {
        // First-launch branch: it sets prefs, records a "firstOpen" event with language and
        // channel, clears the flag, then sends the same data under different keys with the country
        // added. It has no privacy check of its own, but the local write in AnalysisManager still
        // skips when privacy isn't accepted.
        if (AppFlags.isFirstOpenApp()) {
            AppConfigPrefs.setLoginWhenShare(true);
            AppConfigPrefs.setFirstOpenTime(System.currentTimeMillis());
            // if it is a brand-new installation, reset the default pdf size selection.
            AppSettings.setDefaultPdfSize(0);
            HashMap<String, Object> map = new HashMap<>(4);
            map.put("lang", LocaleInfo.getPhoneLanguage(context));
            map.put("channel", ChannelUtils.getChannel(context));
            AnalysisManager.eventActionWithMap("firstOpen", map);
            // The flag is cleared right after the local event and before the second event is sent.
            AppFlags.setFirstOpenApp(false);

            Map<String, Object> map2 = new HashMap<>();
            map2.put("comefrom", ChannelUtils.getChannel(context));
            map2.put("language", LocaleInfo.getPhoneLanguage(context));
            map2.put("position", LocaleInfo.getCountry(context));
            Analytics.trackEvent("scannerHD_psc_global_global_firstOpen", map2);
        } else {
            //非全新安装的用户
            AppConfigPrefs.setZenroFenDialogFirst(false);
        }
    }
}
