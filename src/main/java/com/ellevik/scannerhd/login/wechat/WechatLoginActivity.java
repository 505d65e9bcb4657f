/*
 * Plays two roles, depending on the intent that starts it. Launched by start, it registers with
 * WeChat, sends a SendAuth request for the snsapi_userinfo scope, and finishes at once. Launched
 * with WeChat's reply, handleIntent passes the reply to onResp, which turns an auth result into a
 * JSON string or an error for the LoginManager2 callback. If the request cannot be sent, a failure
 * response built here goes through onResp.
 */
package com.ellevik.scannerhd.login.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import login.LoginCallback;
import login.LoginManager2;

/**
 * 微信登录：向微信发起授权请求；微信的回答回到 wxapi.WXEntryActivity（清单里指向本页面），
 * 授权成功后把 {"access_token", "openid"} 交给 LoginManager2 的回调
 */
public class WechatLoginActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    public static void start(Context context) {
        Intent intent = new Intent(context, WechatLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 微信的回答由 onResp 处理，否则发起授权
        if (wxApi.handleIntent(getIntent(), this)) {
            return;
        }
        // Registration happens only on the sending path, since the reply path has already returned
        // above.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!wxApi.sendReq(req)) {
            // A SendAuth.Resp carries the auth type, so this built response takes the auth branch
            // in onResp and reports an error.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
            onResp(resp);
            return;
        }
        // The reply comes later in a new launch of this activity, not in this instance.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 分享等其他请求的回答也会回到这里，只处理授权的回答
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            LoginCallback callback = LoginManager2.getCallback();
            LoginManager2.clearCallback();
            if (callback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    try {
                        JSONObject json = new JSONObject();
                        // This field holds the authorization code from the SendAuth response, sent
                        // under "access_token".
                        json.put("access_token", ((SendAuth.Resp) resp).code);
                        json.put("openid", resp.openId);
                        callback.onSuccess(json.toString());
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                } else {
                    callback.onError(new IllegalStateException("wechat auth failed: " + resp.errCode));
                }
            }
        }
        finish();
    }
}
