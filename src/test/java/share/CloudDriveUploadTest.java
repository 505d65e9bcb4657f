package share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import share.evernote.EvernoteShareHelper;
import standin.CloudDriveEndpoints;
import standin.StandInServer;

/**
 * The share sheet's cloud uploads, from the call the sheet makes to the file the service's stand-in
 * received: Dropbox and Evernote through their client libraries, with the user signed in to each (the
 * sign-in stand-in keeps the token where the library's own sign-in does).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveUploadTest {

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

    /** Runs the upload screen that the call started until the upload has reported. */
    private Activity runStartedActivity(int waits) throws Exception {
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < waits && outcome[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return activity;
    }
}
