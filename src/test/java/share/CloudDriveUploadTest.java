package share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import drive.DriveFilePrefs;
import drive.DriveUploadHelper;
import share.evernote.EvernoteShareHelper;
import standin.CloudDriveEndpoints;
import standin.StandInServer;

/**
 * The share sheet's cloud uploads, from the call the sheet makes to the file the service's stand-in
 * received: Google Drive, Dropbox and Evernote through their client libraries. Their sign-in steps are
 * stood in for: a token kept where the library's own sign-in keeps it, Google's sign-in page answering
 * with an account and Google's token service with a token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudDriveUploadTest.GoogleTokenStandIn.class, instrumentedPackages = "com.google.android.gms.auth")
public class CloudDriveUploadTest {

    /** Stand-in for Google's token service, which Play services would answer on a phone. */
    @Implements(GoogleAuthUtil.class)
    public static class GoogleTokenStandIn {
        @Implementation
        public static String getToken(Context context, String accountName, String scope) {
            return "standin-token";
        }
    }

    private Application app;
    private Activity host;
    private File page;
    private final String[] outcome = new String[1];

    private final DropboxUploadLauncher.DropboxUploadCallback callback = new DropboxUploadLauncher.DropboxUploadCallback() {
        @Override
        public void onFailed(String msg) {
            outcome[0] = "failed " + msg;
        }

        @Override
        public void onSuccess() {
            outcome[0] = "success";
        }

        @Override
        public void onAuthFailed() {
            outcome[0] = "auth failed";
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_debug_config", Context.MODE_PRIVATE).edit().putInt("server_type_key", 1).commit();
        StandInServer.start();
        CloudDriveEndpoints.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new File(app.getFilesDir(), "Receipt 1.jpg");
        Files.write(page.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
    }

    @Test
    public void dropboxUploadStoresTheFile() throws Exception {
        app.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE).edit().putString("access-token", "standin-token").commit();
        DropboxUploadLauncher.upload(host, page.getAbsolutePath(), callback);
        runStartedActivity(100);

        assertEquals("success", outcome[0]);
        assertEquals(Collections.singletonList("Receipt 1.jpg"), CloudDriveEndpoints.received("dropbox"));
        assertArrayEquals(Files.readAllBytes(page.toPath()),
                Files.readAllBytes(CloudDriveEndpoints.receivedFile("dropbox", "Receipt 1.jpg").toPath()));
    }

    @Test
    public void dropboxWithoutTokenStartsSignIn() throws Exception {
        DropboxUploadLauncher.upload(host, page.getAbsolutePath(), callback);
        Activity upload = runStartedActivity(0);

        Intent signIn = Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals("com.dropbox.core.android.AuthActivity", signIn.getComponent().getClassName());
        assertTrue(CloudDriveEndpoints.received("dropbox").isEmpty());
    }

    @Test
    public void evernoteUploadCreatesANoteWithTheFile() throws Exception {
        String noteStore = "https://test.docs-app.example:7443/evernote/notestore";
        app.getSharedPreferences("evernote.preferences", Context.MODE_PRIVATE).edit()
                .putString("evernote.mAuthToken", "standin-token")
                .putString("evernote.notestoreUrl", noteStore)
                .putString("evernote.webApiUrlPrefix", "https://test.docs-app.example:7443/evernote/")
                .putString("evernote.mEvernoteHost", "test.docs-app.example:7443")
                .putInt("evernote.userId", 1)
                .commit();
        EvernoteShareHelper.share(host, "Receipt", "Scanned receipt", page.getAbsolutePath(), callback);
        runStartedActivity(100);

        assertEquals("success", outcome[0]);
        assertEquals(Collections.singletonList("Receipt 1.jpg"), CloudDriveEndpoints.received("evernote"));
    }

    @Test
    public void driveUploadCreatesTheFolderAndStoresEachFile() throws Exception {
        File second = new File(app.getFilesDir(), "Receipt 2.jpg");
        Files.write(second.toPath(), new byte[]{9, 8, 7});
        DriveUploadHelper.uploadFiles(host, new ArrayList<>(Arrays.asList(page.getAbsolutePath(), second.getAbsolutePath())), callback);
        Activity upload = runStartedActivity(0);

        Intent signIn = Shadows.shadowOf(upload).peekNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault());
        Shadows.shadowOf(upload).receiveResult(signIn, Activity.RESULT_OK, account);
        waitForOutcome(200);

        assertEquals("success", outcome[0]);
        assertEquals(Arrays.asList("Receipt 1.jpg", "Receipt 2.jpg"), CloudDriveEndpoints.received("drive"));
        assertArrayEquals(new byte[]{9, 8, 7},
                Files.readAllBytes(CloudDriveEndpoints.receivedFile("drive", "Receipt 2.jpg").toPath()));
    }

    @Test
    public void driveFolderGoneOnDriveIsMadeAgain() throws Exception {
        GoogleSignInAccount user = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"user@example.com\","
                + "\"obfuscatedIdentifier\":\"1\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"grantedScopes\":[]}");
        DriveFilePrefs.saveFileId(app, "deleted-folder");
        DriveFilePrefs.saveEmail(app, "user@example.com");
        DriveUploadHelper.uploadFile(host, page.getAbsolutePath(), callback);
        Activity upload = runStartedActivity(0);
        Intent signIn = Shadows.shadowOf(upload).peekNextStartedActivityForResult().intent;
        Shadows.shadowOf(upload).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", user));
        waitForOutcome(200);

        assertEquals("success", outcome[0]);
        assertEquals(Collections.singletonList("Receipt 1.jpg"), CloudDriveEndpoints.received("drive"));
        assertTrue(!"deleted-folder".equals(DriveFilePrefs.getFileId(app)));
    }

    /** Runs the upload screen that the call started until the upload has reported. */
    private Activity runStartedActivity(int waits) throws Exception {
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        waitForOutcome(waits);
        return activity;
    }

    private void waitForOutcome(int waits) throws Exception {
        for (int i = 0; i < waits && outcome[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
