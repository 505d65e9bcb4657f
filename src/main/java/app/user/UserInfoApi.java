/*
 * Sends the user-info request as a multipart POST. It wraps uuid, token and usercode as text parts
 * and lets putUserParts add shared parts. It then builds the call through createService and hands
 * it to submitRequest, whose int is returned.
 */
package app.user;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import app.net.NetHeaders;
import app.net.ResultCallback;
import okhttp3.RequestBody;

/**
 * Http请求获取用户信息的API
 */
public class UserInfoApi extends NetHeaders {

    /**
     * 请求用户信息
     *
     * @param usercode 用户编码
     * @param token    获取用户信息的token
     * @param callback 回调监听
     * @return 提交请求后的返回值
     */
    public static int getUserInfo(String usercode, String token, ResultCallback<BaseEntity<PersonalInfo>> callback) {
        Map<String, RequestBody> params = new HashMap<>();
        RequestBody requestUuid = RequestBody.create(MARKDOWN_TYPE, UuidUtils.getUuid());
        RequestBody requestUsercode = RequestBody.create(MARKDOWN_TYPE, usercode);
        RequestBody requestToken = RequestBody.create(MARKDOWN_TYPE, token);
        params.put("uuid", requestUuid);
        params.put("token", requestToken);
        params.put("usercode", requestUsercode);
        // Called after the three parts are put, so any part it adds under the same key replaces
        // the value set above.
        putUserParts(params);
        Call<BaseEntity<PersonalInfo>> apiCall = createService(UserService.class, true).fetchUserInfo(params);
        return submitRequest(apiCall, callback);
    }
}
