/*
 * Sends the two account requests, logout and account deletion. Each builds a multipart map filled
 * by putUserParts and hands it, with the caller's callback, to submitRequest; whatever int that
 * returns goes back to the caller unchanged.
 */
package http;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import app.cloud.base.CommonParams;
import app.net.ResultCallback;
import app.user.UserService;
import okhttp3.RequestBody;

/**
 * 账号相关的请求
 */
public class HttpClient2 extends CommonParams {

    /**
     * 退出登录，请求带上当前用户的 usercode 和 token
     */
    public static int logout(ResultCallback<BaseEntity<Object>> callback) {
        Map<String, RequestBody> params = new HashMap<>();
        putUserParts(params);
        return submitRequest(createService(UserService.class, true).logout(params), callback);
    }

    /**
     * 注销账号，请求带上当前用户的 usercode 和 token
     */
    public static int request(ResultCallback<BaseEntity<Object>> callback) {
        Map<String, RequestBody> params = new HashMap<>();
        putUserParts(params);
        // Builds the same parts as logout; only the UserService method differs.
        return submitRequest(createService(UserService.class, true).deleteAccount(params), callback);
    }
}
