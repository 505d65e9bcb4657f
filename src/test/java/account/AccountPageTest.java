/*
 * Drives the account page through Robolectric as a user would: each test signs in from the
 * settings tab with Screens' helpers, opens a sub-page by tapping, and waits on the main looper
 * until the page or the account record held by UserEndpoints shows the change. Each test in this
 * file uses its own phone number, so the record that accountByPhone returns belongs to that test
 * alone. The first test chains nickname, email and deletion on one account, and deletion has to
 * come last because it removes the record the earlier steps check.
 */
package account;

import static account.Screens.idleUntil;
import static account.Screens.next;
import static account.Screens.open;
import static account.Screens.tap;
import static account.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.changephone.ChangePhoneActivity;
import com.ellevik.scannerhd.cloud.email.EmailActivity;
import com.ellevik.scannerhd.cloud.emailcode.EmailCodeActivity;
import com.ellevik.scannerhd.cloud.nickname.NickNameModifyActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import com.ellevik.scannerhd.cloud.user.logout.LogoutActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.StandInServer;
import standin.UserEndpoints;
import user.UserManager;

/**
 * The account page, which the settings tab's user row opens for a signed-in user, shows the profile, changes the
 * nickname, binds an email by its code (shown on the page that opens then), deletes the account (gone on the server,
 * so that signing in again makes a new one) and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    /**
     * Before each test this points the app at the test server and logs out; after it, it waits for
     * the sign-in's syncs to go quiet, logs out and destroys every screen still alive.
     */
    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    @Test
    public void profileNicknameEmailAndAccountDeletion() throws Exception {
        // signIn returns only after the code page finished, the cloud sync dialog was answered and
        // the sync success toast appeared, so the page opened next starts from a settled session.
        MainActivity main = Screens.signIn("4155550100");
        // The first argument is the country code the phone page shows when no country is picked,
        // since signIn picks none; the record is kept, and its fields are read again later in the
        // expectation that the server's handlers update them in place.
        UserEndpoints.Account account = UserEndpoints.accountByPhone("1", "4155550100");
        PersonalCenterActivity page = Screens.accountPage(main);
        TextView phone = page.findViewById(R.id.tv_phonenumber);
        // The number is filled in once the profile loads, so the test waits instead of reading the
        // label at once.
        idleUntil(() -> "4155550100".equals(phone.getText().toString()));

        NickNameModifyActivity nickname = open(page, page.findViewById(R.id.nickname_layout), NickNameModifyActivity.class);
        ((EditText) nickname.findViewById(R.id.cet_nickname)).setText("Ada");
        // The page finishing is taken as the sign that the nickname request returned; the server
        // record is then checked directly.
        tap(nickname.findViewById(R.id.rightLayout));
        idleUntil(nickname::isFinishing);
        assertEquals("Ada", account.nickname);
        TextView shown = page.findViewById(R.id.tv_nickname);
        // The account page underneath must refresh its own label without being reopened.
        idleUntil(() -> "Ada".equals(shown.getText().toString()));

        EmailActivity email = open(page, page.findViewById(R.id.email_layout), EmailActivity.class);
        ((EditText) email.findViewById(R.id.iv_email)).setText("ada@example.com");
        tap(email.findViewById(R.id.next_btn));
        EmailCodeActivity code = next(email, EmailCodeActivity.class);
        // The button-id overload is needed because this code page submits with start_verify, not
        // the start_login that the shorter typeCode taps.
        typeCode(code, UserEndpoints.sentCode("ada@example.com"), R.id.start_verify);
        idleUntil(() -> "ada@example.com".equals(account.email));
        // After binding, the code page starts a new PersonalCenterActivity, so the remaining steps
        // work on that instance, not on the first page.
        PersonalCenterActivity bound = next(code, PersonalCenterActivity.class);
        TextView shownEmail = bound.findViewById(R.id.tv_email);
        idleUntil(() -> "ada@example.com".equals(shownEmail.getText().toString()));

        LogoutActivity delete = open(bound, bound.findViewById(R.id.layout_log_out), LogoutActivity.class);
        tap(delete.findViewById(R.id.btn_logout));
        // tapInDialog finds the row showing the confirm text and climbs to its nearest parent with
        // a click listener.
        Screens.tapInDialog(delete.getString(R.string.dialog_item_confirm_logout));
        // Deletion counts as done once the server finds no account for the number.
        idleUntil(() -> UserEndpoints.accountByPhone("1", "4155550100") == null);
        assertFalse(UserManager.getInstance().isLoggedIn());
        Screens.signIn(main, "4155550100");
        // account still holds the deleted record, so a different usercode proves the second
        // sign-in made a new account.
        assertNotEquals(account.usercode, UserEndpoints.accountByPhone("1", "4155550100").usercode);
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        MainActivity main = Screens.signIn("4155550101");
        UserEndpoints.Account account = UserEndpoints.accountByPhone("1", "4155550101");
        PersonalCenterActivity page = Screens.accountPage(main);
        tap(page.findViewById(R.id.sign_out_layout));
        // The server-side token and the app's local session are cleared separately, so both are
        // awaited together.
        idleUntil(() -> account.token == null && !UserManager.getInstance().isLoggedIn());
        assertNull(account.token);
    }

    @Test
    public void phoneChangesByTheCodeSentToTheNewNumber() throws Exception {
        MainActivity main = Screens.signIn("4155550102");
        UserEndpoints.Account account = UserEndpoints.accountByPhone("1", "4155550102");
        PersonalCenterActivity page = Screens.accountPage(main);
        TextView phone = page.findViewById(R.id.tv_phonenumber);
        idleUntil(() -> "4155550102".equals(phone.getText().toString()));

        ChangePhoneActivity change = open(page, page.findViewById(R.id.phone_number_layout), ChangePhoneActivity.class);
        ((EditText) change.findViewById(R.id.iv_phone_number)).setText("4155550199");
        tap(change.findViewById(R.id.next_btn));
        PhoneCodeActivity code = next(change, PhoneCodeActivity.class);
        // The code is keyed by the country digits joined to the new number: 1 and 4155550199 give
        // 14155550199.
        typeCode(code, UserEndpoints.sentCode("14155550199"));
        // The comparison is by identity: the same record must now be found under the new number,
        // so the number moved instead of a second account being made.
        idleUntil(() -> UserEndpoints.accountByPhone("1", "4155550199") == account);
        assertNull(UserEndpoints.accountByPhone("1", "4155550102"));
    }

    @Test
    public void avatarPickedFromTheAlbumIsCroppedAndUploaded() throws Exception {
        MainActivity main = Screens.signIn("4155550103");
        UserEndpoints.Account account = UserEndpoints.accountByPhone("1", "4155550103");
        Application app = RuntimeEnvironment.getApplication();
        // The album pick reads shared images, so the permission is granted to the application
        // before the page opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.addExternalDir("sdcard"); // a phone's shared storage
        PersonalCenterActivity page = Screens.accountPage(main);
        tap(page.findViewById(R.id.avatar_layout));
        Screens.tapInDialog(page.getString(R.string.get_pic_from_album));

        // The first activity the page starts after the album choice is the picker.
        Intent pick = started(page);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is a content URI; the page answers it by asking a crop app for a
        // square.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        Intent crop = started(page);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes the square it cut where the app asked.
        Bitmap square = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream cut = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.JPEG, 90, cut);
        // The URI the page put in the crop intent's EXTRA_OUTPUT now serves the 320 by 320 JPEG,
        // so the page reads these bytes when it opens its own output.
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                () -> new ByteArrayInputStream(cut.toByteArray()));
        // The result intent is empty, so the page must take the picture from its output URI, not
        // from the intent's data.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());

        idleUntil(() -> account.avatar != null);
        // The file the server stored decodes 320 pixels wide, the square written above, so the
        // cropped picture is what was uploaded.
        assertEquals(320, BitmapFactory.decodeFile(StandInServer.start().file(account.avatar).getPath()).getWidth());
    }

    /**
     * Peeks until some activity was started, then takes it, so that the next call waits for the
     * one after.
     */
    private static Intent started(Activity page) throws Exception {
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }
}
