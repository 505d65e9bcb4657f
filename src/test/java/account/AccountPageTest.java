package account;

import static account.Screens.idleUntil;
import static account.Screens.next;
import static account.Screens.open;
import static account.Screens.tap;
import static account.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.email.EmailActivity;
import com.ellevik.scannerhd.cloud.emailcode.EmailCodeActivity;
import com.ellevik.scannerhd.cloud.nickname.NickNameModifyActivity;
import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import com.ellevik.scannerhd.cloud.user.logout.LogoutActivity;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UserEndpoints;
import user.UserManager;

/**
 * J32: the account page, which the settings tab's user row opens for a signed-in user, shows the profile, changes the
 * nickname, binds an email by its code, deletes the account and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    @Before
    public void server() throws Exception {
        Screens.useStandInServer();
        UserManager.getInstance().logout();
    }

    @Test
    public void profileNicknameEmailAndAccountDeletion() throws Exception {
        Screens.signIn("4155550100");
        UserEndpoints.Account account = UserEndpoints.accountByPhone("1", "4155550100");
        PersonalCenterActivity page = Screens.launch(PersonalCenterActivity.class, PersonalCenterActivity::start);
        TextView phone = page.findViewById(R.id.tv_phonenumber);
        idleUntil(() -> "4155550100".equals(phone.getText().toString()));

        NickNameModifyActivity nickname = open(page, page.findViewById(R.id.nickname_layout), NickNameModifyActivity.class);
        ((EditText) nickname.findViewById(R.id.cet_nickname)).setText("Ada");
        tap(nickname.findViewById(R.id.rightLayout));
        idleUntil(nickname::isFinishing);
        assertEquals("Ada", account.nickname);
        TextView shown = page.findViewById(R.id.tv_nickname);
        idleUntil(() -> "Ada".equals(shown.getText().toString()));

        EmailActivity email = open(page, page.findViewById(R.id.email_layout), EmailActivity.class);
        ((EditText) email.findViewById(R.id.iv_email)).setText("ada@example.com");
        tap(email.findViewById(R.id.next_btn));
        EmailCodeActivity code = next(email, EmailCodeActivity.class);
        typeCode(code, UserEndpoints.sentCode("ada@example.com"), R.id.start_verify);
        idleUntil(() -> "ada@example.com".equals(account.email));

        LogoutActivity delete = open(page, page.findViewById(R.id.layout_log_out), LogoutActivity.class);
        tap(delete.findViewById(R.id.btn_logout));
        Screens.tapInDialog(delete.getString(R.string.dialog_item_confirm_logout));
        idleUntil(() -> account.token == null);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        Screens.signIn("4155550101");
        UserEndpoints.Account account = UserEndpoints.accountByPhone("1", "4155550101");
        PersonalCenterActivity page = Screens.launch(PersonalCenterActivity.class, PersonalCenterActivity::start);
        tap(page.findViewById(R.id.sign_out_layout));
        idleUntil(() -> account.token == null && !UserManager.getInstance().isLoggedIn());
        assertNull(account.token);
    }
}
