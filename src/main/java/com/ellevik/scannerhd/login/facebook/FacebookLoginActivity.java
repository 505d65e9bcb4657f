/*
 * Runs Facebook login in a short-lived activity. onCreate registers a result callback on a new
 * CallbackManager and then starts login with the public_profile permission. The Facebook screen's
 * result reaches onActivityResult, which forwards it to the CallbackManager, and that calls the
 * registered callback. On success a JSON string with the token and user id goes to the
 * LoginManager2 callback; a cancel or an error sends an error instead. Every path clears that
 * callback and finishes.
 */
package com.ellevik.scannerhd.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import login.LoginCallback;
import login.LoginManager2;

/**
 * Facebook 登录：登录成功后把 {"token", "openid"} 交给 LoginManager2 的回调
 */
public class FacebookLoginActivity extends Activity {

    /**
     * Created in onCreate before login starts, so onActivityResult has a manager to forward to.
     */
    private CallbackManager callbackManager;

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
        callbackManager = CallbackManager.Factory.create();
        // Must be registered before logInWithReadPermissions, so the login result has somewhere to
        // go.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                LoginCallback callback = LoginManager2.getCallback();
                if (callback != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("token", accessToken.getToken());
                        // "openid" carries the Facebook user id.
                        json.put("openid", accessToken.getUserId());
                        callback.onSuccess(json.toString());
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                }
                LoginManager2.clearCallback();
                finish();
            }

            @Override
            public void onCancel() {
                // A cancel reaches the caller as an error and goes through the same cleanup.
                onError(new FacebookException("facebook login cancelled"));
            }

            @Override
            public void onError(FacebookException e) {
                LoginCallback callback = LoginManager2.getCallback();
                if (callback != null) {
                    callback.onError(e);
                }
                LoginManager2.clearCallback();
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered callback is never called, and nothing here calls
        // finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
