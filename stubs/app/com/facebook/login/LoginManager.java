/*
 * Stand-in for Facebook's login SDK (com.facebook.android:facebook-login). The registry serves it (7.1.0 is its first
 * AndroidX build, and its resources suit aapt 1), but its three AARs add four R classes of 2.7 MB to the build, and
 * the full compile then runs out of the build's heap. The Facebook app and its login page are the host: a sign-in asks
 * the Facebook app (com.facebook.katana) for the permissions, for a result; the app answers RESULT_OK with the
 * account's "access_token" and "user_id", an "error" when the sign-in failed, or RESULT_CANCELED when the user
 * backed out.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    /** The Facebook app's sign-in page. */
    public static final String FACEBOOK_APP = "com.facebook.katana";
    public static final String LOGIN_ACTION = "com.facebook.katana.ProxyAuth";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION).setPackage(FACEBOOK_APP)
                .putExtra("scope", TextUtils.join(",", permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("The Facebook app is not installed"));
            }
        }
    }

    /** The Facebook app's answer, for the callback registered with the manager that received it. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callbackManager != this.callbackManager || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra("user_id"))));
        } else if (error != null) {
            callback.onError(new FacebookException(error));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
