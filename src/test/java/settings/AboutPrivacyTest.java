package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static settings.Settings.idleUntil;
import static settings.Settings.next;
import static settings.Settings.open;
import static settings.Settings.openSettingsTab;
import static settings.Settings.settingsTab;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.followus.FollowUsActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.about.AboutActivity;
import com.ellevik.scannerhd.scanner.vp.setting.about.DebugActivity;
import com.ellevik.scannerhd.scanner.vp.setting.privacysetting.PrivacySettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.AppConfigPrefs;
import account.Screens;
import config.url.ApiUrls;
import debug.ServerTypeHolder;
import standin.ConfigEndpoints;
import user.UserManager;
import web.bridge.JavaScriptBridge;

/**
 * About with its links in the in-app browser and its script bridge, the update check, the debug page,
 * follow-us, and withdrawing consent in the privacy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPrivacyTest {

    /**
     * Runs before every test, so none depends on the server type an earlier test left behind.
     */
    @Before
    public void server() throws Exception {
        Settings.useStandInServer();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void withdrawRelease() {
        // The stand-in server keeps a published release for every later test.
        ConfigEndpoints.withdrawRelease();
        // Nor does a screen of this test answer a later test's sign-in.
        Screens.endProcess();
    }

    /**
     * Reaches About the way a user does, through the main screen's settings tab and its About row.
     */
    private static AboutActivity openAbout() throws Exception {
        MainActivity main = openSettingsTab().get();
        return open(main, settingsTab(main).requireView().findViewById(R.id.layout_about), AboutActivity.class);
    }

    @Test
    public void aboutLinksOpenInTheBrowserWhoseBridgeCopiesAndOpensUrls() throws Exception {
        AboutActivity about = openAbout();
        BrowserActivity browser = open(about, about.findViewById(R.id.layout_term_of_use), BrowserActivity.class);
        android.webkit.WebView page = browser.findViewById(R.id.id_browser_scroll_webView);
        // The WebView's shadow records the last URL handed to it, which must be the terms URL that
        // ApiUrls builds for this context.
        assertEquals(ApiUrls.getTermsUrl(about), shadowOf(page).getLastLoadedUrl());

        // The bridge is fetched under the name page scripts use and called directly, as a script
        // on the page would call it.
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(page).getJavascriptInterface("jsScanner");
        bridge.copyString("invite-42");
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // openUrlInBrowser reads the url key of the JSON object; the link must leave the app as an
        // ACTION_VIEW intent started by the browser screen.
        bridge.openUrlInBrowser(new JSONObject().put("url", "https://www.docs-app.example/blog"));
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.docs-app.example/blog", view.getDataString());
    }

    @Test
    public void versionRowFindsTheUpdateAndSevenTapsOpenTheDebugPage() throws Exception {
        // Published before About opens, so the check behind the version row finds this release.
        ConfigEndpoints.publishRelease(99, "9.9.0", "Faster scanning", false);
        AboutActivity about = openAbout();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("V"));

        about.findViewById(R.id.layout_version).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("V9.9.0", ((TextView) update.findViewById(R.id.id_tv_new_version)).getText().toString());
        assertEquals("Faster scanning", ((TextView) update.findViewById(R.id.tv_msg)).getText().toString());
        // The update button sends the user to the store's details page for this very package.
        update.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());

        // Moves the main looper's clock a second on, so the app-name taps begin well after the
        // dialog's click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Six taps start no screen, and the seventh below opens DebugActivity, which pins the
        // exact count.
        for (int tap = 0; tap < 6; tap++) {
            about.findViewById(R.id.id_about_app_name).performClick();
        }
        assertEquals(null, shadowOf(about).peekNextStartedActivity());
        about.findViewById(R.id.id_about_app_name).performClick();
        DebugActivity debug = next(about, DebugActivity.class);
        assertTrue(((RadioButton) debug.findViewById(R.id.id_test)).isChecked());
        try {
            debug.findViewById(R.id.id_pre).performClick();
            debug.findViewById(R.id.id_server_setting_sure).performClick();
            assertEquals(2, ServerTypeHolder.getServerType());
        } finally {
            ServerTypeHolder.setServerType(1);
        }
    }

    @Test
    public void followUsOpensTheWebsite() throws Exception {
        MainActivity main = openSettingsTab().get();
        FollowUsActivity follow = open(main, settingsTab(main).requireView().findViewById(R.id.layout_follow_us), FollowUsActivity.class);
        // The website row opens the URL from the website_url string resource with ACTION_VIEW,
        // outside the app.
        follow.findViewById(R.id.layout_website).performClick();
        Intent site = shadowOf(follow).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(follow.getString(R.string.website_url), site.getDataString());
    }

    /** Traditional Chinese shows the privacy settings row, without the mainland's servers. */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void withdrawingConsentClearsItAndSignsOut() throws Exception {
        // Consent is shown as given and a user is signed in first, so both effects of withdrawing,
        // the flag cleared and the sign-out, can be observed.
        AppConfigPrefs.setUserPrivacyShow(true);
        Screens.signIn("2125550147");

        AboutActivity about = openAbout();
        PrivacySettingActivity privacy = open(about, about.findViewById(R.id.layout_privacy_setting), PrivacySettingActivity.class);
        privacy.findViewById(R.id.layout_privacy_setting_withdraw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The app ends its process 100 ms later; the looper is not run on to it here.
        confirm.findViewById(R.id.btn_neg).performClick();
        // Checked right after the click: the withdrawal clears consent, signs the user out and
        // finishes the privacy screen before the process end.
        assertFalse(AppConfigPrefs.isUserPrivacyShow());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(privacy.isFinishing());
    }
}
