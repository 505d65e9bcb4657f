/*
 * Base for the QR parsers, holding the callback they report to. notifyFinished signals completion
 * and does nothing when no callback was given.
 */
package qrcode.login;

public class QrcodeParser {
    QrcodeParseCallback mQrcodeStringParserCallBack;

    protected QrcodeParser(QrcodeParseCallback callback) {
        this.mQrcodeStringParserCallBack = callback;
    }

    public boolean parse(String result) {
        throw null;
    }

    public void notifyFinished() {
        if (mQrcodeStringParserCallBack != null) {
            mQrcodeStringParserCallBack.onParseFinished();
        }
    }
}
