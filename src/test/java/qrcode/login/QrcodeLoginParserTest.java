/*
 * Feeds decoded texts to QrcodeLoginParser through a recording callback and checks which callback
 * each one reaches and what parse returns. A Base64 JSON of type login with a non-empty id and
 * time reaches onLoginInfoParsed; the same JSON with an empty time, a link and plain text all
 * reach onCodeParsed with the text unchanged, links as type 1 and plain text as type 0.
 */
package qrcode.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ellevik.scannerhd.scanner.qrcode.decode.result.QrcodeLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * What the camera's QR mode does with a decoded text (ScanHandler hands it to QrcodeLoginParser): a web
 * login code goes to the login, a link and plain text go to the result panel with their own type.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginParserTest {

    /**
     * Keeps the last values each callback delivered; type starts at -1 so a run with no
     * onCodeParsed call can be told apart from one that reported type 0.
     */
    private static final class Received implements QrcodeParseCallback {
        QrcodeLoginInfo login;
        int type = -1;
        String code;

        @Override
        public void onLoginInfoParsed(QrcodeLoginInfo loginResult) {
            login = loginResult;
        }

        @Override
        public void onCodeParsed(int type, String codeData) {
            this.type = type;
            code = codeData;
        }

        @Override
        public void onParseFinished() {
        }
    }

    /**
     * NO_WRAP keeps the Base64 output on one line, with no line breaks inserted, so the whole code
     * is a single token like a scanned text.
     */
    private static String encoded(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A fresh Received for each text, so fields set by one parse never carry over into the next
     * assertion.
     */
    private static Received parse(String text) {
        Received received = new Received();
        new QrcodeLoginParser(received).parse(text);
        return received;
    }

    @Test
    public void loginCodeGoesToLoginAndOtherCodesToTheResultPanel() {
        Received login = parse(encoded("{\"type\":\"login\",\"id\":\"s42\",\"time\":\"1700000000\"}"));
        assertEquals("s42", login.login.getId());
        assertEquals("1700000000", login.login.getTime());
        assertNull(login.code);

        // With an empty time the login info is incomplete, so the parser passes the encoded text
        // itself on as an ordinary code instead of a login.
        String noTime = encoded("{\"type\":\"login\",\"id\":\"s42\",\"time\":\"\"}");
        Received incomplete = parse(noTime);
        assertNull(incomplete.login);
        assertEquals(noTime, incomplete.code);

        Received link = parse("https://example.com/invoice?id=7");
        assertNull(link.login);
        assertEquals(1, link.type);
        assertEquals("https://example.com/invoice?id=7", link.code);

        Received text = parse("Invoice 2024-07 paid");
        assertEquals(0, text.type);
        assertEquals("Invoice 2024-07 paid", text.code);
        // Only the return value matters here: false for plain text, true for a complete login
        // code.
        assertFalse(new QrcodeLoginParser(new Received()).parse("Invoice 2024-07 paid"));
        assertTrue(new QrcodeLoginParser(new Received()).parse(encoded("{\"type\":\"login\",\"id\":\"a\",\"time\":\"1\"}")));
    }
}
