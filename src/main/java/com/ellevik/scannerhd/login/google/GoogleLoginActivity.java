/*
 * Runs Google sign-in in a short-lived activity: onCreate launches the sign-in client's intent for
 * a result, and onActivityResult reads the signed-in account from the returned data. On success it
 * restores the sign-in client, saves the account's email (or its display name when the email is
 * empty), and sends a JSON string with the ID token and account id to the LoginManager2 callback.
 * A wrong request code, a result that is not OK, missing data or a failed account task all go
 * through onFailed. Every path clears the callback and finishes.
 */
package com.ellevik.scannerhd.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

import drive.GoogleAuthManager;
import login.LoginCallback;
import login.LoginManager2;

/**
 * Google 登录：登录成功后保存账号，并把 {"access_token", "openid"} 交给 LoginManager2 的回调
 */
public class GoogleLoginActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, GoogleLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(GoogleAuthManager.getSignInClient(this).getSignInIntent(), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of these three cases counts as a cancel and ends the login with an error.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            onFailed(new IllegalStateException("google sign-in cancelled"));
            return;
        }
        // The account arrives through an asynchronous task, so the activity stays open until one
        // of the two listeners runs.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    GoogleAuthManager.restoreSignInClient();
                    String accountName = account.getEmail();
                    if (TextUtils.isEmpty(accountName)) {
                        accountName = account.getDisplayName();
                    }
                    GoogleAuthManager.saveAccount(GoogleLoginActivity.this, accountName);
                    LoginCallback callback = LoginManager2.getCallback();
                    if (callback != null) {
                        try {
                            JSONObject json = new JSONObject();
                            // The ID token is sent under the key "access_token".
                            json.put("access_token", account.getIdToken());
                            json.put("openid", account.getId());
                            callback.onSuccess(json.toString());
                        } catch (JSONException e) {
                            callback.onError(e);
                        }
                    }
                    LoginManager2.clearCallback();
                    finish();
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    onFailed(e);
                }
            });
    }

    /**
     * The error path shared by all failures: reports to the pending callback if there is one,
     * clears it and closes the activity.
     */
    private void onFailed(Exception e) {
        LoginCallback callback = LoginManager2.getCallback();
        if (callback != null) {
            callback.onError(e);
        }
        LoginManager2.clearCallback();
        finish();
    }
}
