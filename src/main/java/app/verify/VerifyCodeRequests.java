/*
 * Builds multipart requests for the two verification-code endpoints. Each method wraps its
 * arguments and the device uuid as text parts, adds the shared user parts, creates the Retrofit
 * service and hands the call to NetHeaders.submitRequest, returning its int result.
 */
package app.verify;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;

import java.util.HashMap;
import java.util.Map;

import app.cloud.base.CommonParams;
import app.net.NetHeaders;
import app.net.ResultCallback;
import app.user.UuidUtils;
import retrofit2.Call;
import okhttp3.RequestBody;

/**
 * 验证码请求
 */
public class VerifyCodeRequests extends CommonParams {


    /**
     * Posts phone, country_code, action and verify_code to the send endpoint; every argument
     * becomes a part, and a null one fails when OkHttp creates its body.
     */
    public static int requestVerifyCode(String phone, String country_code, String verify_code,
                                        String action, ResultCallback<BaseEntity<CloudBaseUserInfo>> callback) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        requestBodyMap.put("uuid", RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.getUuid()));
        requestBodyMap.put("phone", RequestBody.create(NetHeaders.MARKDOWN_TYPE, phone));
        requestBodyMap.put("country_code", RequestBody.create(NetHeaders.MARKDOWN_TYPE, country_code));
        requestBodyMap.put("action", RequestBody.create(NetHeaders.MARKDOWN_TYPE, action));
        requestBodyMap.put("verify_code", RequestBody.create(NetHeaders.MARKDOWN_TYPE, verify_code));
        // Runs after the explicit parts, so any same-named part it writes replaces the one above.
        putUserParts(requestBodyMap);
        VerifyCodeApi verifyCodeApi = createService(VerifyCodeApi.class, true);
        Call<BaseEntity<CloudBaseUserInfo>> call = verifyCodeApi.sendVerifyCode(requestBodyMap);
        return NetHeaders.submitRequest(call, callback);
    }


    /**
     * Sends the phone under the exchange_phone part name with no action part, and types the
     * response as CodeInfo.
     */
    public static int requestExchangeVerifyCode(String phone, String country_code, String verify_code, ResultCallback<BaseEntity<CodeInfo>> callback) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        requestBodyMap.put("uuid", RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.getUuid()));
        requestBodyMap.put("exchange_phone", RequestBody.create(NetHeaders.MARKDOWN_TYPE, phone));
        requestBodyMap.put("country_code", RequestBody.create(NetHeaders.MARKDOWN_TYPE, country_code));
        requestBodyMap.put("verify_code", RequestBody.create(NetHeaders.MARKDOWN_TYPE, verify_code));
        putUserParts(requestBodyMap);
        VerifyCodeApi verifyCodeApi = createService(VerifyCodeApi.class, true);
        Call<BaseEntity<CodeInfo>> call = verifyCodeApi.verifyExchangePhone(requestBodyMap);
        return NetHeaders.submitRequest(call, callback);
    }
}
