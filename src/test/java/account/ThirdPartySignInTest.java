package account;

import static account.Screens.idleUntil;
import static account.Screens.next;
import static account.Screens.open;
import static account.Screens.tap;
import static account.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.login.google.GoogleLoginActivity;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UserEndpoints;
import user.UserManager;

/**
 * J31: a Google account signs in through the login page; an account without a phone is sent to bind one,
 * and the bound phone then belongs to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    @Test
    public void googleAccountSignsInAndBindsAPhone() throws Exception {
        LoginMainActivity login = Screens.launch(LoginMainActivity.class, from -> LoginMainActivity.start(from, 0, 36));
        GoogleLoginActivity google = open(login, login.findViewById(R.id.google_click_login), GoogleLoginActivity.class);
        idleUntil(google::isFinishing);
        PhoneNumberActivity bind = next(login, PhoneNumberActivity.class);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());

        ((EditText) bind.findViewById(R.id.iv_phone_number)).setText("2025550143");
        tap(bind.findViewById(R.id.next_btn));
        PhoneCodeActivity codePage = next(bind, PhoneCodeActivity.class);
        typeCode(codePage, UserEndpoints.sentCode("12025550143"));
        idleUntil(login::isFinishing);
        assertEquals(UserManager.getInstance().getUserCode(), UserEndpoints.accountByPhone("1", "2025550143").usercode);
    }
}
