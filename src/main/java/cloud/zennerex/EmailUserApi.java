/*
 * Builds the multipart bodies for the email-code and email-bind calls and submits them through
 * NetHeaders. Each method wraps its strings as RequestBody parts of NetHeaders.MARKDOWN_TYPE and
 * adds the shared parts from putUserParts. It then creates the EmailApiService and hands the Call,
 * with the caller's callback, to NetHeaders.submitRequest, returning whatever int that gives back.
 */
package cloud.zennerex;

import com.ellevik.scannerhd.cloud.user.bean.EduReward;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import app.cloud.base.CommonParams;
import app.net.NetHeaders;
import app.net.ResultCallback;
import app.user.UuidUtils;
import retrofit2.Call;
import okhttp3.RequestBody;

public class EmailUserApi extends CommonParams {
    /**
     * 获取邮箱验证码
     */
    public static int sendEmailCode(String email, ResultCallback<BaseEntity<Object>> resultCallback) {
        Map<String, RequestBody> params = new HashMap<>();
        // UuidUtils.generateUuid is called afresh for every request rather than cached.
        RequestBody uuid = RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.generateUuid());
        RequestBody emailVal = RequestBody.create(NetHeaders.MARKDOWN_TYPE, email);
        params.put("uuid", uuid);
        params.put("email", emailVal);
        // Runs after the method's own parts are put, so if putUserParts writes a key of the same
        // name, its value replaces them.
        putUserParts(params);
        EmailApiService apiService = createService(EmailApiService.class, true);
        Call<BaseEntity<Object>> apiCall = apiService.sendEmailCode(params);
        return NetHeaders.submitRequest(apiCall, resultCallback);
    }

    /**
     * 邮箱绑定
     */
    public static int bindEmail(String email, String code, ResultCallback<BaseEntity<EduReward>> resultCallback) {
        Map<String, RequestBody> params = new HashMap<>();
        RequestBody uuid = RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.generateUuid());
        RequestBody emailVal = RequestBody.create(NetHeaders.MARKDOWN_TYPE, email);
        RequestBody codeVal = RequestBody.create(NetHeaders.MARKDOWN_TYPE, code);
        params.put("uuid", uuid);
        params.put("email", emailVal);
        // The server receives the code under verify_code, while the method's parameter is named
        // code.
        params.put("verify_code", codeVal);
        putUserParts(params);
        EmailApiService apiService = createService(EmailApiService.class, true);
        Call<BaseEntity<EduReward>> apiCall = apiService.bindEmail(params);
        return NetHeaders.submitRequest(apiCall, resultCallback);
    }
}
