/*
 * Fills multipart part maps and header maps with shared request values, and creates Retrofit
 * service interfaces through RetrofitClient. Both fill methods first add the common entries, then
 * the device uuid, then the user code and token from the current personal info, skipping any piece
 * that is null or empty. The service factories differ only in the https flag and in whether they
 * pass the session id from UserManager. getUserId returns that session id when present and
 * otherwise a base URL from ApiUrls.
 */
package app.cloud.base;

import android.content.Context;
import android.text.TextUtils;

import app.net.NetHeaders;
import app.network.RetrofitClient;
import user.UserManager;
import app.user.UuidUtils;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import config.url.ApiUrls;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * Description: 云端相关参数
 */

public class CommonParams extends NetHeaders {

    /**
     * 需要传入用户信息.
     */
    public static void putUserParts(Map<String, RequestBody> partMap) {
        // Common parts go in first, so the uuid, usercode and token puts below replace any common
        // entries under the same keys.
        putCommonParts(partMap);
        partMap.put("uuid", RequestBody.create(MARKDOWN_TYPE, UuidUtils.getUuid()));
        PersonalInfo personalInfo = UserManager.getInstance().getPersonalInfo();
        // With no personal info, no user info, or an empty code or token, the request carries only
        // the common parts and the uuid for that piece.
        if (null != personalInfo) {
            CloudBaseUserInfo userInfo = personalInfo.getUser_info();
            if (null != userInfo) {
                String userCode = userInfo.getUsercode();
                if (!TextUtils.isEmpty(userCode)) {
                    partMap.put("usercode", RequestBody.create(MARKDOWN_TYPE, userCode));
                }
                String token = userInfo.getToken();
                if (!TextUtils.isEmpty(token)) {
                    partMap.put("token", RequestBody.create(MARKDOWN_TYPE, token));
                }
            }
        }
    }

    /**
     * 需要传入用户信息.
     */
    public static void putUserHeaders(Map<String, String> headersMap) {
        // Same order and skipping rules as putUserParts, but values go in as plain header strings
        // instead of request bodies.
        putCommonHeaders(headersMap);
        headersMap.put("uuid", UuidUtils.getUuid());
        PersonalInfo personalInfo = UserManager.getInstance().getPersonalInfo();
        if (null != personalInfo) {
            CloudBaseUserInfo userInfo = personalInfo.getUser_info();
            if (null != userInfo) {
                String userCode = userInfo.getUsercode();
                String token = userInfo.getToken();
                if (!TextUtils.isEmpty(userCode)) {
                    headersMap.put("usercode", userCode);
                }
                if (!TextUtils.isEmpty(token)) {
                    headersMap.put("token", token);
                }
            }
        }
    }


    /**
     * 不带sessionId创建服务
     */
    public static <T> T createService(Class<T> clazz, boolean isHttps) {
        // Passes an empty string where the other factories pass the session id; the caller chooses
        // https.
        return RetrofitClient.getService(clazz, isHttps, "");
    }


    /**
     * 需要传入用户信息
     */
    public static <T> T createServiceWithToken(Class<T> clazz) {
        return RetrofitClient.getService(clazz, true, UserManager.getInstance().getSessionId());
    }

    /**
     * 生成BaseUrl.
     */
    public static String getUserId(Context context) {
        // When there is no session id, this returns ApiUrls.getBaseUrl(context, true) instead, so
        // a logged-out user gets a URL rather than an id.
        String sessionId = UserManager.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            return sessionId;
        } else {
            return ApiUrls.getBaseUrl(context, true);
        }
    }

    /**
     * 使用非https创建服务
     */
    public static <T> T createWithoutToken(Class<T> clazz) {
        // Uses plain http yet still passes the current session id.
        return RetrofitClient.getService(clazz, false, UserManager.getInstance().getSessionId());
    }
}
