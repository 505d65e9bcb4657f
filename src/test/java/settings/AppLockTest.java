/*
 * Drives the app-lock screens through Robolectric as a user would. The settings tab opens the lock
 * switch screen, a switch tap starts a PIN screen, and the assertions read AppSettings back to see
 * what each screen stored. The first test follows one PIN through setting, a mismatched
 * confirmation, unlocking and cancelling, so its steps must stay in order because each relies on
 * the password the step before left. The second test drives the shadow of the fingerprint manager
 * to decide when the fingerprint row shows and to report a successful scan.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static settings.Settings.enterPin;
import static settings.Settings.next;
import static settings.Settings.open;
import static settings.Settings.openSettingsTab;
import static settings.Settings.settingsTab;
import static settings.Settings.touch;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.core.view.SwitchView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.AppLockSwitchActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.cancelpassword.CancelPasswordActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.setpassword.SetPasswordActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.settings2.AppSettings;

/**
 * Setting the app-lock PIN twice, unlocking with it, cancelling it, and the fingerprint switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Runs before each test: selects server type 1, starts StandInServer and logs the user out, so
     * a sign-in from an earlier test does not carry over.
     */
    @Before
    public void server() throws Exception {
        Settings.useStandInServer();
    }

    @Test
    public void pinIsSetTwiceUnlocksAndIsCancelled() throws Exception {
        // openSettingsTab builds MainActivity from the intent the start page launched, and returns
        // only once the settings tab fragment is the primary one.
        MainActivity main = openSettingsTab().get();
        // open clicks the app-lock row and fails unless the intent it started names
        // AppLockSwitchActivity.
        AppLockSwitchActivity lock = open(main, settingsTab(main).requireView().findViewById(R.id.layout_app_lock), AppLockSwitchActivity.class);
        SwitchView lockSwitch = lock.findViewById(R.id.switch_use_app_lock);
        // No password is stored yet, so the switch must start off.
        assertFalse(lockSwitch.isOpened());

        // The switch answers touches rather than performClick, so a down and up event pair is
        // sent; turning it on must start SetPasswordActivity.
        touch(lockSwitch);
        SetPasswordActivity set = next(lock, SetPasswordActivity.class);
        enterPin(set, "1234");
        // The second entry, 4321, does not match the first, 1234, so the screen asks for the PIN
        // again and the stored password stays empty.
        enterPin(set, "4321");
        assertEquals(set.getString(R.string.re_enter_password_tip_1), ((TextView) set.findViewById(R.id.tv_set_password_tip_1)).getText().toString());
        assertEquals("", AppSettings.getAppLockPassword());
        // This third entry matches the first, so 1234 is stored, the set screen finishes and the
        // switch on the lock screen turns on.
        enterPin(set, "1234");
        assertEquals("1234", AppSettings.getAppLockPassword());
        assertTrue(set.isFinishing());
        assertTrue(lockSwitch.isOpened());

        // UnlockActivity is built directly instead of from a started intent; it now checks against
        // the stored 1234.
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // A wrong PIN leaves the screen open and replaces the tip with the incorrect-password
        // text.
        enterPin(unlock, "0000");
        assertFalse(unlock.isFinishing());
        assertEquals(unlock.getString(R.string.incorrect_password_please_re_enter), ((TextView) unlock.findViewById(R.id.tv_set_password_tip)).getText().toString());
        enterPin(unlock, "1234");
        assertTrue(unlock.isFinishing());

        touch(lockSwitch);
        // idleMainLooper with no duration, as next uses it, runs only tasks already due. Moving
        // the clock 20 ms also runs anything the tap posted with a delay of up to 20 ms.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        CancelPasswordActivity cancel = next(lock, CancelPasswordActivity.class);
        // Entering the stored PIN on the cancel screen clears the password and turns the switch
        // back off.
        enterPin(cancel, "1234");
        assertEquals("", AppSettings.getAppLockPassword());
        assertTrue(cancel.isFinishing());
        assertFalse(lockSwitch.isOpened());
    }

    @Test
    public void fingerprintSwitchShowsOnlyWithEnrolledFingersAndUnlocks() throws Exception {
        // The shadow of the FingerprintManager system service lets the test set whether hardware
        // exists, how many fingerprints are enrolled and how a scan ends.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // The PIN is put straight into AppSettings, skipping the set-password screens.
        AppSettings.setAppLockPassword("1234");

        AppLockSwitchActivity lock = Robolectric.buildActivity(AppLockSwitchActivity.class).setup().get();
        // There is hardware but no enrolled fingerprint, so the row stays hidden.
        assertEquals(View.GONE, lock.findViewById(R.id.layout_use_fingerprint).getVisibility());

        sensor.setDefaultFingerprints(1);
        // A fresh screen is built so the row's visibility is read again now that one fingerprint
        // is enrolled.
        lock = Robolectric.buildActivity(AppLockSwitchActivity.class).setup().get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_use_fingerprint).getVisibility());
        touch(lock.findViewById(R.id.switch_use_fingerprint));
        assertTrue(AppSettings.isUseFingerprint());

        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.id_tv_notice_touch_to_unlock).getVisibility());
        // authenticationSucceeds reports a successful scan to the listening screen, which finishes
        // without any PIN being typed.
        sensor.authenticationSucceeds();
        assertTrue(unlock.isFinishing());
    }
}
