package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.ellevik.scannerhd.scanner.R;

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
import app.channel.ChannelUtils;
import app.privacy.PrivacyPolicyPresenter;
import standin.StandInServer;

/**
 * The privacy prompt of the start: only a non-Google install with a Chinese UI is asked, again
 * whenever the server's privacy version moves past the one agreed to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyPromptTest {
    private final boolean[] result = new boolean[2];
    private int results;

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

    private PrivacyPolicyPresenter check(Activity activity) throws Exception {
        PrivacyPolicyPresenter presenter = new PrivacyPolicyPresenter((agree, finish) -> {
            result[0] = agree;
            result[1] = finish;
            results++;
        });
        presenter.checkWithNet(activity);
        for (int i = 0; i < 100 && results == 0 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return presenter;
    }

    @Test
    public void agreeingStoresTheServersVersionAndIsNotAskedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        check(activity);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.btn_pos_agree).performClick();
        assertEquals(1, results);
        assertTrue(result[0]);
        assertFalse(result[1]);
        assertEquals(AppConfigPrefs.getUserPrivacyServerVersion(), AppConfigPrefs.getUserPrivacyLocalVersion());
        assertFalse(PrivacyPolicyPresenter.shouldShowPrivacy());

        // A newer privacy text asks again.
        AppConfigPrefs.setUserPrivacyServerVersion(AppConfigPrefs.getUserPrivacyLocalVersion() + 1);
        assertTrue(PrivacyPolicyPresenter.shouldShowPrivacy());
    }

    @Test
    public void browsingWithoutAgreeingGoesOnWithoutStoringConsent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        check(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg_not_agree_browse).performClick();
        assertEquals(1, results);
        assertFalse(result[0]);
        assertFalse(result[1]);
        assertTrue(PrivacyPolicyPresenter.shouldShowPrivacy());
    }

    @Test
    public void googleInstallIsNotAsked() throws Exception {
        installChannel("google");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        check(activity);
        assertEquals(1, results);
        assertTrue(result[0]);
    }
}
