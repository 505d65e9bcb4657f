package capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.weblogin.WebLoginActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import account.Screens;
import standin.QrLoginEndpoints;
import user.UserManager;
import start.Controls;

/**
 * The camera's QR mode, chosen in its mode menu, decodes the code the camera sees: a text code shows
 * in the result panel and is copied; the code of the website's sign-in opens the web login page of the
 * signed-in user, whose confirmation signs the website in on the server and whose cancel cancels it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrCodeJobTest.QrCamera.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class QrCodeJobTest {

    /**
     * Robolectric's camera whose preview frames (NV21) show the QR code that it looks at. As a hand holds the phone, the
     * code is turned a little more in each frame (the app's decoder misses some codes held perfectly straight).
     */
    @Implements(Camera.class)
    public static class QrCamera extends ShadowCamera {
        static volatile QrCamera last;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void addCallbackBuffer(byte[] buffer) {
            super.addCallbackBuffer(buffer);
            last = this;
        }

        /**
         * The camera looks at a code of the text until the app has read it (done holds): it fills each buffer that
         * the app queues for a frame.
         */
        static void lookAt(String text, String what, BooleanSupplier done) throws Exception {
            Camera.Size size = last.camera.getParameters().getPreviewSize();
            // the scanner reads the frame turned upright, without its first 100 columns and last 100 rows
            int side = Math.min(size.width, size.height) - 140;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int[] frames = {0, 0};
            Scans.waitUntil(what, () -> {
                if (done.getAsBoolean()) {
                    return true;
                }
                if (last.getAddedCallbackBuffers().size() > frames[1]) {
                    frames[1] = last.getAddedCallbackBuffers().size();
                    int turn = frames[0] % 12;
                    show(code, size, side, frames[0]++ % 2 == 0 ? turn : -turn);
                }
                return false;
            });
        }

        /** The next frame, the code turned by the degrees given. */
        private static void show(BitMatrix code, Camera.Size size, int side, int degrees) {
            byte[] frame = last.getAddedCallbackBuffers().get(last.getAddedCallbackBuffers().size() - 1);
            java.util.Arrays.fill(frame, (byte) 128);
            java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
            int left = 100 + (size.width - 100 - side) / 2;
            int top = (size.height - 100 - side) / 2;
            double cos = Math.cos(Math.toRadians(degrees)), sin = Math.sin(Math.toRadians(degrees)), middle = side / 2.0;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    int codeX = (int) Math.floor(middle + cos * (x - middle) + sin * (y - middle));
                    int codeY = (int) Math.floor(middle - sin * (x - middle) + cos * (y - middle));
                    if (codeX >= 0 && codeY >= 0 && codeX < side && codeY < side && code.get(codeX, codeY)) {
                        frame[(top + y) * size.width + left + x] = 16;
                    }
                }
            }
            last.invokePreviewCallback(frame);
        }
    }

    @Before
    public void setUp() throws Exception {
        Scans.setUp();
        QrCamera.last = null;
        // the phone plays the scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() throws InterruptedException {
        Scans.closeAll();
        Screens.signOut();
        Screens.endProcess();
    }

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(1050);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** The camera from the main screen's capture button, switched to its QR mode in the mode menu. */
    private static Activity qrCamera(MainActivity main) throws Exception {
        Activity capture = Scans.camera(main);
        Scans.waitUntil("the preview frames", () -> QrCamera.last != null);
        tap(Controls.shown(capture.findViewById(R.id.rl_menu)));
        Scans.waitUntil("the mode menu", () -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(2));
        Scans.waitUntil("the QR mode's scan frame", () -> capture.findViewById(R.id.id_qrcode_scanview) != null
                && capture.findViewById(R.id.id_qrcode_scanview).isShown());
        return capture;
    }

    /** The web login page that the camera opens when it sees the code of the website's sign-in. */
    private static Activity webLoginPage(Activity capture, String website) throws Exception {
        QrCamera.lookAt(website, "the web login page", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity login = Scans.next(capture);
        assertEquals(WebLoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void qrModeShowsATextCodeAndSignsTheWebsiteIn() throws Exception {
        Activity capture = qrCamera(Screens.signIn("6175550142"));
        View result = capture.findViewById(R.id.id_rl_qrcode_show_result);
        QrCamera.lookAt("Invoice 2024-07 paid", "the result panel", () -> result != null && result.isShown());
        assertEquals("Invoice 2024-07 paid", ((TextView) capture.findViewById(R.id.id_tv_qrcode_show_result)).getText().toString());
        tap(Controls.shown(capture.findViewById(R.id.id_ll_qrcode_show_result_copy)));
        ClipboardManager clipboard = (ClipboardManager) capture.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Invoice 2024-07 paid", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(Controls.shown(capture.findViewById(R.id.id_rl_qrcode_show_close)));
        Scans.waitUntil("scanning again", () -> !result.isShown());

        String website = QrLoginEndpoints.newSession();
        Activity login = webLoginPage(capture, website);
        tap(Controls.shown(login.findViewById(R.id.web_login_btn)));
        String session = QrLoginEndpoints.sessionId(website);
        Scans.waitUntil("the website signed in", () -> QrLoginEndpoints.signedInUser(session) != null);
        assertEquals(UserManager.getInstance().getUserCode(), QrLoginEndpoints.signedInUser(session));
    }

    /** The user refuses the website's sign-in on the web login page: the server cancels the website's session. */
    @Test
    public void webLoginCancelledOnThePageCancelsTheWebsitesSession() throws Exception {
        String website = QrLoginEndpoints.newSession();
        Activity login = webLoginPage(qrCamera(Screens.signIn("6175550199")), website);
        tap(Controls.shown(login.findViewById(R.id.web_login_cancel)));
        String session = QrLoginEndpoints.sessionId(website);
        Scans.waitUntil("the session cancelled", () -> QrLoginEndpoints.state(session) == QrLoginEndpoints.State.CANCELLED);
    }
}
