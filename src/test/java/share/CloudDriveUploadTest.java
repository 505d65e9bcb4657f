package share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dropbox.core.android.AuthActivity;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.sharelib.dropbox.UploadDropboxFileActivity;
import com.ellevik.scannerhd.sharelib.evernote.UploadEvernoteActivity;
import com.ellevik.scannerhd.sharelib.googledrive.UploadDriveFileActivity;
import com.evernote.client.android.EvernoteOAuthActivity;
import com.evernote.client.android.login.EvernoteLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Collections;

import account.Screens;
import app.user.UuidUtils;
import debug.ServerTypeHolder;
import standin.CloudDriveEndpoints;
import standin.StandInServer;
import standin.UserEndpoints;

/**
 * A document's PDF sent from the file list's share sheet to Google Drive, Dropbox and Evernote (their tiles
 * show once their apps are on the phone), each from a first sign-in through the service's own client library:
 * the services' sign-in pages and Google's account picker are what the test plays, the stand-in server the
 * services behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveUploadTest {

    private Application app;
    private MainActivity list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sheets.forgetEarlierTestsFolders();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        CloudDriveEndpoints.clear();
    }

    /** The app, with the service's app on the phone, at the PDF format of the sheet of the document "Receipt", all targets shown. */
    private Dialog sheetWith(String packageName, String activity, String label) throws Exception {
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                Sheets.installApp(app, packageName, activity, Intent.ACTION_SEND, "*/*")).nonLocalizedLabel = label;
        Sheets.saveDocument(app, "Receipt", Sheets.colour(0), Sheets.colour(1));
        list = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(list, "Receipt");
        Sheets.pickFormat(sheet, R.id.right_tv);
        Sheets.tapTarget(sheet, app.getString(R.string.share_more));
        Sheets.waitFor(() -> Sheets.targets(sheet).contains(label), 30);
        Shadows.shadowOf(list).clearNextStartedActivities();
        return sheet;
    }

    private void assertUploaded(String service) throws Exception {
        Sheets.waitFor(() -> app.getString(R.string.upload_success).equals(Screens.toast()), 60);
        assertEquals(Collections.singletonList("Receipt.pdf"), CloudDriveEndpoints.received(service));
        assertArrayEquals(Files.readAllBytes(Sheets.shared(app, "Receipt.pdf").toPath()),
                Files.readAllBytes(CloudDriveEndpoints.receivedFile(service, "Receipt.pdf").toPath()));
    }

    @Test
    public void driveGetsThePdfAfterGoogleSignIn() throws Exception {
        Sheets.tapTarget(sheetWith("com.google.android.apps.docs", "com.google.android.apps.docs.shareitem.UploadMenuActivity",
                "Drive"), "Drive");
        ActivityController<UploadDriveFileActivity> upload = Sheets.started(list, UploadDriveFileActivity.class);

        // Google's account picker answers with the account that the user picks.
        Intent signIn = Shadows.shadowOf(upload.get()).peekNextStartedActivityForResult().intent;
        GoogleSignInAccount picked = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"ada@example.com\","
                + "\"obfuscatedIdentifier\":\"1\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"grantedScopes\":[]}");
        Shadows.shadowOf(upload.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", picked));

        assertUploaded("drive");
    }

    @Test
    public void dropboxGetsThePdfAfterItsSignIn() throws Exception {
        Sheets.tapTarget(sheetWith("com.dropbox.android", "com.dropbox.android.activity.DropboxSendTo", "Dropbox"), "Dropbox");
        ActivityController<UploadDropboxFileActivity> upload = Sheets.started(list, UploadDropboxFileActivity.class);
        ActivityController<AuthActivity> auth = Sheets.started(upload.get(), AuthActivity.class);
        upload.pause();

        // The browser opens Dropbox's consent page, whose approval sends it on to the app's scheme.
        Sheets.waitFor(() -> Shadows.shadowOf(auth.get()).peekNextStartedActivity() != null, 30);
        HttpURLConnection consent = Sheets.browse(Shadows.shadowOf(auth.get()).getNextStartedActivity().getDataString());
        assertEquals(302, consent.getResponseCode());
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(consent.getHeaderField("Location"))));
        Sheets.waitFor(auth.get()::isFinishing, 30);
        upload.resume();

        assertUploaded("dropbox");
    }

    @Test
    public void evernoteGetsThePdfAfterItsSignIn() throws Exception {
        Dialog sheet = sheetWith("com.yinxiang", "com.evernote.clipper.ClipActivity", "Evernote");
        // Evernote is a VIP's target: the user buys VIP on the website meanwhile, and the app asks again on return.
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        Screens.leaveAndReturn(list);
        Sheets.waitFor(VipManager::isUserVip, 30);
        Sheets.tapTarget(sheet, "Evernote");
        ActivityController<UploadEvernoteActivity> upload = Sheets.started(list, UploadEvernoteActivity.class);
        // Evernote's login page opens over the upload page, its authorization page over the login page.
        Intent signIn = Sheets.startedForResult(upload.get(), EvernoteLoginActivity.class);
        Activity login = Sheets.openedOver(upload.get(), signIn);
        Intent authorize = Sheets.startedForResult(login, EvernoteOAuthActivity.class);
        Activity oauth = Sheets.openedOver(login, authorize);

        // Its web view opens Evernote's authorization page, whose approval sends it on to the SDK's callback.
        WebView page = Sheets.find(oauth.getWindow().getDecorView(), WebView.class);
        assertEquals(authorize.getStringExtra("authorization_url"), Shadows.shadowOf(page).getLastLoadedUrl());
        HttpURLConnection consent = Sheets.browse(Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals(302, consent.getResponseCode());
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, consent.getHeaderField("Location"));
        Sheets.returnResult(login, authorize, oauth);
        Sheets.waitFor(login::isFinishing, 30);
        Sheets.returnResult(upload.get(), signIn, login);

        assertUploaded("evernote");
    }
}
