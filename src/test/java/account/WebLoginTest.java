package account;

import static account.Screens.idleUntil;
import static account.Screens.tap;

import com.ellevik.scannerhd.cloud.weblogin.WebLoginActivity;
import com.ellevik.scannerhd.scanner.qrcode.decode.result.QrcodeLoginInfo;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrcode.login.QrcodeLoginParser;
import qrcode.login.QrcodeParseCallback;
import standin.QrLoginEndpoints;

/**
 * J23's web sign-in: the code that the website shows, decoded by the camera's QR mode, opens the web login
 * page of a signed-in user, which confirms the website's session with the server or cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    /** The login info that the camera's parser reads from the website's code. */
    private static QrcodeLoginInfo scan(String code) {
        QrcodeLoginInfo[] info = new QrcodeLoginInfo[1];
        new QrcodeLoginParser(new QrcodeParseCallback() {
            @Override
            public void onLoginInfoParsed(QrcodeLoginInfo loginResult) {
                info[0] = loginResult;
            }

            @Override
            public void onCodeParsed(int type, String codeData) {
            }

            @Override
            public void onParseFinished() {
            }
        }).parse(code);
        return info[0];
    }

    /** The confirm button is QrCodeJobTest's, from the camera; the cancel button tells the server too. */
    @Test
    public void scannedSessionIsCancelled() throws Exception {
        Screens.signIn("6175550199");
        String code = QrLoginEndpoints.newSession();
        WebLoginActivity cancel = Screens.launch(WebLoginActivity.class, from -> WebLoginActivity.start(from, scan(code)));
        tap(cancel.findViewById(R.id.web_login_cancel));
        idleUntil(() -> QrLoginEndpoints.state(QrLoginEndpoints.sessionId(code)) == QrLoginEndpoints.State.CANCELLED);
    }
}
