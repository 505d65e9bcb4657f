/*
 * Asks the server to send a phone verification code, either for an action or for changing the
 * account's phone. The request fields go into JSON, which is AES-CBC encrypted with a random
 * 16-character IV. The IV is prepended to the Base64 ciphertext, the result is URL-encoded, and it
 * is signed with HMAC-SHA256 over app id, info and timestamp. The parts plus putUserParts go to
 * the matching PhoneCodeService endpoint. The int from NetHeaders.submitRequest is returned, or -1
 * if encryption fails.
 */
package app.phone;

import com.google.gson.JsonObject;
import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import app.cloud.base.CommonParams;
import app.file.AesUtil;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import app.file.LocaleInfo;
import app.net.NetHeaders;
import app.net.ResultCallback;
import user.UserManager;
import app.user.UuidUtils;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

public class PhoneCodeRequest extends CommonParams {
    private static final String TAG = "a";

    public static int sendPhoneCode(String phone, String countrycode, String action, boolean exPhone, ResultCallback<BaseEntity<CodeInfo>> callback) {
        JsonObject json = new JsonObject();
        BaseApplication app = BaseApplication.getInstance();

        // The callback gets its status list first, so it is configured even when the method later
        // returns -1.
        callback.setStatusCodes(Collections.singletonList(2000119));

        // With exPhone the number goes under exchange_phone and no action is sent. Otherwise it
        // goes under phone together with action.
        String telParam = (exPhone) ? "exchange_phone" : "phone";
        json.addProperty(telParam, phone);

        if (!exPhone) {
            json.addProperty("action", action);
        }

        String lang = LocaleInfo.getPhoneLanguage(app);
        json.addProperty("uuid", UuidUtils.getUuid());
        json.addProperty("language", lang);
        json.addProperty("country_code", countrycode);
        json.addProperty("usercode", UserManager.getInstance().getUserCode());
        json.addProperty("token", UserManager.getInstance().getToken());

        String phoneAes;
        try {
            String key = "YOUR_32_CHARACTER_SECRET_KEY_HEX";

            Logger.debug(TAG, "before enc info");

            // Being 16 ASCII characters, the IV takes up exactly the first 16 characters of info,
            // followed by the Base64 ciphertext.
            String iv = AesUtil.randomString(16);
            Logger.debug(TAG, "iv:" + iv);

            phoneAes = iv + AesUtil.encryptAesCbc(json.toString(), key, iv);

            Logger.debug(TAG, "after enc info :" + phoneAes);

        } catch (Exception e) {
            e.printStackTrace();
            // -1 means no request was built or sent.
            return -1;
        }

        //必须使用url编码，避免原始内容中出现+号
        try {
            // If encoding fails, it logs and sends the unencoded text.
            phoneAes = URLEncoder.encode(phoneAes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "encryptedInfo url encode fail");
        }

        MediaType mediaType = NetHeaders.MARKDOWN_TYPE;
        RequestBody appIdBody = RequestBody.create(mediaType, "YOUR_APP_ID");
        RequestBody infoBody = RequestBody.create(mediaType, phoneAes);
        String timestamp = String.valueOf(System.currentTimeMillis());
        Logger.debug(TAG, "timestamp:" + timestamp);
        RequestBody timestampBody = RequestBody.create(mediaType, timestamp);

        // The signature covers app id, the URL-encoded info and the timestamp, joined in that
        // order with no separators. It is hex-encoded and sent as its own part.
        String sign = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, "YOUR_32_CHARACTER_SECRET_KEY_HEX").hmacHex("YOUR_APP_ID" + phoneAes + timestamp);
        Logger.debug(TAG, "sign str :" + sign);
        RequestBody signBody = RequestBody.create(mediaType, sign);
        Map<String, RequestBody> params = new HashMap();

        params.put("appid", appIdBody);
        params.put("info", infoBody);
        params.put("timestamp", timestampBody);
        params.put("sign", signBody);

        putUserParts(params);
        PhoneCodeService service = createService(PhoneCodeService.class, true);

        Call<BaseEntity<CodeInfo>> call;
        // The same part map goes to the exchange endpoint or the normal one, depending on exPhone.
        if (exPhone) {
            call = service.requestExchangePhoneCode(params);
        } else {
            call = service.requestPhoneCode(params);
        }
        return NetHeaders.submitRequest(call, callback);
    }
}
