/*
 * Reports any scanned text as a plain code, with type 1 when StringUtils.isEncoded accepts it and
 * 0 otherwise.
 */
package qrcode.login;

import app.file.StringUtils;
import logging.Logger;

public class StringQrcodeParser extends QrcodeParser {
    public StringQrcodeParser(QrcodeParseCallback callback) {
        super(callback);
    }

    @Override
    public boolean parse(String result) {
        if (mQrcodeStringParserCallBack == null) {
            Logger.debug("parse:mQrcodeStringParserCallBack is null>error!");
            return false;
        }

       if (StringUtils.isEncoded(result)) {
            mQrcodeStringParserCallBack.onCodeParsed(1, result);
        } else {
            mQrcodeStringParserCallBack.onCodeParsed(0, result);
        }

        // Returns false even after reporting, unlike the login path, which returns true.
        return false;
    }
}
