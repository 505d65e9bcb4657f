package share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.Screens;
import debug.ServerTypeHolder;
import standin.CloudEndpoints;
import standin.StandInServer;
import standin.UserEndpoints;
import user.UserManager;

/**
 * The cloud share link from the share sheet's cloud drive tile: a signed-out user signs in first; the document,
 * not on the account's disk yet, is uploaded, then the link that the dialog copies opens a page with its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShareLinkTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears static state that earlier tests left in this JVM before the server starts;
        // starting the server then forgets the document database.
        Sheets.forgetEarlierTestsFolders();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
    }

    @Test
    public void linkOfADocumentOpensItsPages() throws Exception {
        // The identifier is kept so the pages the server stored for this document can be looked up
        // at the end; the pages are green, then red.
        String id = Sheets.saveDocument(app, "Receipt", Sheets.colour(2), Sheets.colour(0)).getIdentifier();
        MainActivity list = Sheets.openFileList();
        // The user is not signed in yet, so this tap opens the login screen instead of uploading.
        Sheets.tapTarget(Sheets.openShareSheet(list, "Receipt"), app.getString(R.string.cloud_drive));
        LoginMainActivity login = Screens.next(list, LoginMainActivity.class);
        PhoneNumberActivity number = Screens.open(login, login.findViewById(R.id.mobil_phone_login), PhoneNumberActivity.class);
        ((EditText) number.findViewById(R.id.iv_phone_number)).setText("2025550147");
        Screens.tap(number.findViewById(R.id.next_btn));
        PhoneCodeActivity code = Screens.next(number, PhoneCodeActivity.class);
        Screens.typeCode(code, UserEndpoints.sentCode("12025550147"));
        // waitFor never waits less than 60 seconds, so a 30 here still allows a full minute.
        Sheets.waitFor(() -> UserManager.getInstance().isLoggedIn(), 30);
        Screens.answerCloudSyncDialog();

        // The share sheet is opened again now that the user is signed in; this second tap is the
        // one that uploads.
        Dialog sheet = Sheets.openShareSheet(list, "Receipt");
        Sheets.tapTarget(sheet, app.getString(R.string.cloud_drive));
        // The condition requires a dialog other than the sheet and one that holds link_tv, so the
        // still-showing sheet cannot satisfy it.
        Sheets.waitFor(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.link_tv) != null, 60);
        Sheets.tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_copy_link));
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        Matcher url = Pattern.compile("https://\\S+").matcher(copied);
        assertTrue(copied, url.find());
        String link = url.group();
        // The dialog shows the link with how long it stays valid (the server counts it in days).
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.link_tv);
        assertEquals(link + "\nThe link is valid for 7 days", shown.getText().toString());

        // browse does not follow redirects, so the 200 proves the link itself serves the page.
        HttpURLConnection page = Sheets.browse(link);
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("Receipt"));
        // The pattern captures each img tag's src value, in page order.
        Matcher images = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        String usercode = UserManager.getInstance().getUserCode();
        for (int i = 0; i < 2; i++) {
            assertTrue(images.find());
            // The src may be relative, so it is resolved against the link's URL; image i must
            // equal the server's stored page i.
            HttpURLConnection image = Sheets.browse(new java.net.URL(new java.net.URL(link), images.group(1)).toString());
            assertArrayEquals(CloudEndpoints.pages(usercode, id).get(i), image.getInputStream().readAllBytes());
        }
    }
}
