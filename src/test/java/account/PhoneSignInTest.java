/*
 * Signs in by phone: askForCode walks from the settings tab through the login choice, the phone
 * entry and the country picker to the SMS code page, and each test then types a code read from
 * UserEndpoints. A code differing from the one sent must leave the page open and the user signed
 * out, and asking for a new code at once must be refused with the sent code unchanged.
 */
package account;

import static account.Screens.idleUntil;
import static account.Screens.next;
import static account.Screens.open;
import static account.Screens.tap;
import static account.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountrySelectActivity;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UserEndpoints;
import user.UserManager;

/**
 * From the settings tab's user row, a phone number (country from the picker) and the SMS code sign the
 * user in; a wrong code and a second code within the minute are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    /** The code page after the phone number was typed on the login page's phone entry, with the country picked. */
    private static PhoneCodeActivity askForCode(String country, String phone) throws Exception {
        // The rule signed the device out, so the user row opens the login choice, not the account
        // page.
        MainActivity main = Screens.openSettingsTab();
        LoginMainActivity login = open(main, Screens.settingsPage(main).findViewById(R.id.id_ll_user_info), LoginMainActivity.class);
        PhoneNumberActivity number = open(login, login.findViewById(R.id.mobil_phone_login), PhoneNumberActivity.class);
        CountrySelectActivity countries = open(number, number.findViewById(R.id.rl_select_country_code), CountrySelectActivity.class);
        ListView list = countries.findViewById(R.id.iv_country_list);
        // The adapter is set once the countries load, so it is awaited before rows are counted.
        idleUntil(() -> list.getAdapter() != null);
        // Every row whose name matches is clicked; picking one finishes the picker, which the
        // assertion below checks.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (country.equals(((CountryModel) list.getAdapter().getItem(i)).getCountryName())) {
                // With no row view, the position is passed as both the position and the id.
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(countries.isFinishing());
        ((EditText) number.findViewById(R.id.iv_phone_number)).setText(phone);
        tap(number.findViewById(R.id.next_btn));
        return next(number, PhoneCodeActivity.class);
    }

    @Test
    public void phoneAndSmsCodeSignIn() throws Exception {
        PhoneCodeActivity codePage = askForCode("United Kingdom", "7700900123");
        // The United Kingdom shows as +44, with two spaces before the number as the page lays it
        // out.
        assertEquals("+44  7700900123", ((TextView) codePage.findViewById(R.id.phone_number)).getText().toString());
        // sentCode is keyed by the country digits followed by the number, here 44 and 7700900123.
        typeCode(codePage, UserEndpoints.sentCode("447700900123"));
        idleUntil(codePage::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The profile keeps the number without its country code.
        assertEquals("7700900123", UserManager.getInstance().getPersonalInfo().getUser_info().getPhone());
        assertNotNull(UserEndpoints.accountByPhone("44", "7700900123"));
    }

    @Test
    public void wrongCodeAndCodesTooOftenAreRefused() throws Exception {
        PhoneCodeActivity codePage = askForCode("United Kingdom", "7700900456");
        String sent = UserEndpoints.sentCode("447700900456");
        // Of 0000 and 1111, whichever differs from the sent code is typed, so the code is wrong in
        // every case.
        typeCode(codePage, sent.equals("0000") ? "1111" : "0000");
        // Screens.toast reads the text whether the toast is plain or uses the app's prompt view.
        idleUntil(() -> "Wrong verification code".equals(Screens.toast()));
        assertFalse(codePage.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        tap(codePage.findViewById(R.id.resent_code_tv));
        idleUntil(() -> codePage.getString(R.string.str_sms_frequently).equals(Screens.toast()));
        // The refused resend leaves the code from the first request in place.
        assertEquals(sent, UserEndpoints.sentCode("447700900456"));
    }
}
