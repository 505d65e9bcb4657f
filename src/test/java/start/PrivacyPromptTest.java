package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.openad.OpenAdActivity;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import account.AppConfigPrefs;
import analytics.manager.ActivityStack;
import app.channel.ChannelUtils;
import app.privacy.PrivacyPolicyPresenter;
import standin.StandInServer;

/**
 * The privacy prompt of the launcher's start page: only a non-Google install with a Chinese UI is asked, again
 * whenever the server's privacy version moves past the one agreed to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyPromptTest {
    /** The channel an install from another store reports (its manifest meta-data). */
    private static void installChannel(String channel) throws Exception {
        Field cached = ChannelUtils.class.getDeclaredField("cachedChannel");
        cached.setAccessible(true);
        cached.set(null, channel);
    }

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_debug_config", Context.MODE_PRIVATE).edit().putInt("server_type_key", 1).commit();
        StandInServer.start();
        installChannel("official");
    }

    @After
    public void tearDown() throws Exception {
        installChannel(null);
    }

    /** Starts the launcher's start page, as the user leaving the app before left it, until it prompts or leads on. */
    private StartPageActivity start() throws Exception {
        ActivityStack.getInstance().finishAll();
        Context app = RuntimeEnvironment.getApplication();
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (int i = 0; i < 200 && shadowOf(start).peekNextStartedActivity() == null && !prompted(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return start;
    }

    private static boolean prompted() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        return prompt != null && prompt.isShowing();
    }

    /** The start page leads on to the main screen, or to the open-screen ad that an earlier start fetched. */
    private static void assertLeadsOn(StartPageActivity start) throws Exception {
        for (int i = 0; i < 200 && shadowOf(start).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        String next = shadowOf(start).getNextStartedActivity().getComponent().getClassName();
        assertTrue(next, next.equals(MainActivity.class.getName()) || next.equals(OpenAdActivity.class.getName()));
    }

    @Test
    public void agreeingStoresTheServersVersionAndIsNotAskedAgain() throws Exception {
        StartPageActivity start = start();
        assertTrue(prompted());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos_agree).performClick();
        assertLeadsOn(start);
        assertEquals(AppConfigPrefs.getUserPrivacyServerVersion(), AppConfigPrefs.getUserPrivacyLocalVersion());
        assertFalse(PrivacyPolicyPresenter.shouldShowPrivacy());

        // A newer privacy text asks again.
        AppConfigPrefs.setUserPrivacyServerVersion(AppConfigPrefs.getUserPrivacyLocalVersion() + 1);
        assertTrue(PrivacyPolicyPresenter.shouldShowPrivacy());
    }

    @Test
    public void browsingWithoutAgreeingGoesOnWithoutStoringConsent() throws Exception {
        StartPageActivity start = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg_not_agree_browse).performClick();
        assertLeadsOn(start);
        assertTrue(PrivacyPolicyPresenter.shouldShowPrivacy());
    }

    @Test
    public void googleInstallIsNotAsked() throws Exception {
        installChannel("google");
        StartPageActivity start = start();
        assertFalse(prompted());
        assertLeadsOn(start);
    }
}
