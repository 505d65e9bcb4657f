/*
 * Builds multipart requests that bind a third-party account or register through one, and submits
 * them through OauthService. Both methods follow the same steps: add the device uuid, the type and
 * a JSON content string from buildOauthContent, then add the parts from putUserParts. Each then
 * gets a service from an inherited CommonParams factory and passes the call to
 * NetHeaders.submitRequest, returning its int result.
 */
package app.account.oauth;

import android.text.TextUtils;

import app.cloud.base.CommonParams;
import retrofit2.Call;
import app.net.NetHeaders;
import app.net.ResultCallback;
import user.UserManager;
import app.user.UuidUtils;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAccountApi extends CommonParams {

    /**
     * 第三方平台账号绑定
     */
    public static int bindOauth(
            String bindType,
            String usercode,
            String accessToken,
            String openId,
            ResultCallback<BaseEntity<CloudBaseUserInfo>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("uuid", RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.getUuid()));
        map.put("usercode", RequestBody.create(NetHeaders.MARKDOWN_TYPE, usercode));
        map.put("bind_type", RequestBody.create(NetHeaders.MARKDOWN_TYPE, bindType));
        // The signed-in user's token is sent as a form part, even though the service comes from
        // createWithoutToken.
        map.put("token", RequestBody.create(NetHeaders.MARKDOWN_TYPE, UserManager.getInstance().getToken()));
        map.put("bind_content", RequestBody.create(NetHeaders.MARKDOWN_TYPE, buildOauthContent(accessToken, openId)));
        putUserParts(map);
        Call<BaseEntity<CloudBaseUserInfo>> call = createWithoutToken(OauthService.class)
                .oauthBind(map);
        return NetHeaders.submitRequest(call, callback);
    }

    /**
     * 生成第三方平台账号需要绑定的内容
     */
    private static String buildOauthContent(String accessToken, String openId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null or empty values are left out, so accessToken "abc" with an empty openId gives
            // {"access_token":"abc"}, and two empty values give {}.
            if (!TextUtils.isEmpty(accessToken)) {
                jsonObject.put("access_token", accessToken);
            }
            if (!TextUtils.isEmpty(openId)) {
                jsonObject.put("openid", openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The string is returned even after a failed put, holding only the keys added before it.
        return jsonObject.toString();
    }

    public static int register(
            String bindType,
            String content1,
            String content2,
            ResultCallback<BaseEntity<CloudBaseUserInfo>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("uuid", RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.getUuid()));
        map.put("reg_type", RequestBody.create(NetHeaders.MARKDOWN_TYPE, bindType));
        // content1 and content2 fill the access_token and openid keys, as in binding.
        map.put("reg_content", RequestBody.create(NetHeaders.MARKDOWN_TYPE, buildOauthContent(content1, content2)));
        putUserParts(map);
        // The flag is false only when bindType is exactly "3"; any other value, null included,
        // gives true.
        Call<BaseEntity<CloudBaseUserInfo>> call = createService(OauthService.class, !"3".equals(bindType))
                .oauthLogin(map);
        return NetHeaders.submitRequest(call, callback);
    }
}
