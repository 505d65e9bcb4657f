/*
 * Receives parser results: a login code, or a plain code with its type, and then completion.
 */
package qrcode.login;

import com.ellevik.scannerhd.scanner.qrcode.decode.result.QrcodeLoginInfo;

public interface QrcodeParseCallback {

    public void onLoginInfoParsed(QrcodeLoginInfo loginResult);
    public void onCodeParsed(int type, String codeData);
    public void onParseFinished();
}
