/*
 * Recognizes login QR codes, whose content is Base64-encoded UTF-8 JSON with a type containing
 * "login" and a non-empty id and time. Such codes are reported through onLoginInfoParsed and parse
 * returns true. Anything else is handed to StringQrcodeParser and reported as a plain code.
 */
package qrcode.login;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.ellevik.scannerhd.scanner.qrcode.decode.result.QrcodeLoginInfo;

import java.nio.charset.StandardCharsets;
import app.gson.GsonUtils;
import logging.Logger;

public class QrcodeLoginParser extends StringQrcodeParser {
    public QrcodeLoginParser(QrcodeParseCallback callback) {
        super(callback);
    }

    private QrcodeLoginInfo parseLoginInfo(JsonObject decode) {

        if (decode == null) {
            return null;
        }
        QrcodeLoginInfo qrcodeResult = null;

        // A missing field makes get return null, and getAsString then throws; parse catches this
        // and treats the code as plain text.
        String type = decode.get("type").getAsString();
        // This is a substring match, so any type with "login" inside it matches.
        if (type.contains("login")) {
            String id = decode.get("id").getAsString();
            if (TextUtils.isEmpty(id)) {
                return qrcodeResult;
            }
            String signTime = decode.get("time").getAsString();
            if (TextUtils.isEmpty(signTime)) {
                return qrcodeResult;
            }

            qrcodeResult = new QrcodeLoginInfo(id, signTime);
        }

        return qrcodeResult;
    }


    @Override
    public boolean parse(String result) {
        if (mQrcodeStringParserCallBack == null) {
            Logger.debug("parse:mQrcodeStringParserCallBack is null>error!");
            return false;
        }


        try {
            // Invalid Base64 or non-JSON text throws here, and it also falls through to plain
            // handling.
            String src = new String(Base64.decode(result, Base64.DEFAULT), StandardCharsets.UTF_8);
            final JsonObject jsonObject = GsonUtils.getOrdinaryGson().fromJson(src, JsonObject.class);
            QrcodeLoginInfo loginResult = parseLoginInfo(jsonObject);
            if (loginResult != null) {
                mQrcodeStringParserCallBack.onLoginInfoParsed(loginResult);
                return true;
            }

        } catch (Exception e) {
            // not a login code; handled as a plain string below
        }

        // Also reached for valid JSON that is not a login code, for example when its type lacks
        // "login".
        return super.parse(result);
    }
}
