package com.ellevik.scannerhd.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import login.LoginCallback;
import login.LoginManager2;
import standin.signin.ProviderSignIn;

/**
 * Facebook 登录：登录成功后把 {"token", "openid"} 交给 LoginManager2 的回调
 */
public class FacebookLoginActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FacebookLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderSignIn.signIn(this, "facebook", new ProviderSignIn.Listener() {
            @Override
            public void onSignedIn(String openId, String accessToken) {
                LoginCallback callback = LoginManager2.getCallback();
                if (callback != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("token", accessToken);
                        json.put("openid", openId);
                        callback.onSuccess(json.toString());
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                }
                LoginManager2.clearCallback();
                finish();
            }

            @Override
            public void onFailed(Exception e) {
                LoginCallback callback = LoginManager2.getCallback();
                if (callback != null) {
                    callback.onError(e);
                }
                LoginManager2.clearCallback();
                finish();
            }
        });
    }
}
