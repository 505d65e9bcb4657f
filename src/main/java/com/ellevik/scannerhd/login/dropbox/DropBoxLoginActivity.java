/*
 * Runs Dropbox sign-in in a short-lived activity: onCreate starts the OAuth flow, and the next
 * onResume, after the auth screen returns, loads the stored access token. With a token, it sets up
 * the shared client and fetches the account display name on a background executor. Back on the UI
 * thread it saves the name, hands it to the LoginManager2 callback and finishes. A missing token
 * or a failed fetch reports an error instead.
 */
package com.ellevik.scannerhd.login.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dropbox.core.android.Auth;
import com.ellevik.scannerhd.scanner.R;

import java.util.concurrent.Callable;

import bolts.Task;
import dropbox.DropboxClientHolder;
import dropbox.DropboxPrefs;
import login.LoginCallback;
import login.LoginManager2;

/**
 * Dropbox 登录：完成授权后保存账号名，并把账号名交给 LoginManager2 的回调
 */
public class DropBoxLoginActivity extends Activity {

    /**
     * Marks that the onResume coming right after onCreate is to be skipped.
     */
    private boolean authStarted = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, DropBoxLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authStarted = true;
        Auth.startOAuth2Authentication(this, getString(R.string.app_key));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 第一次 onResume 在打开授权页面之前，授权页面返回后再读取结果
        if (authStarted) {
            authStarted = false;
            return;
        }
        final LoginCallback callback = LoginManager2.getCallback();
        // The callback is taken and cleared before any async work, so only this attempt uses it.
        LoginManager2.clearCallback();
        String accessToken = DropboxPrefs.loadAccessToken(this);
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onError(new IllegalStateException("dropbox auth failed"));
            }
            finish();
            return;
        }
        // Must run before the fetch below, which reads its client from DropboxClientHolder.
        DropboxClientHolder.init(accessToken);
        final Context context = getApplicationContext();
        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return DropboxClientHolder.getClient().users().getCurrentAccount().getName().getDisplayName();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(task -> {
            // An empty display name counts as a failure, the same as a faulted task.
            if (task.isFaulted() || TextUtils.isEmpty(task.getResult())) {
                if (callback != null) {
                    callback.onError(task.getError());
                }
            } else {
                DropboxPrefs.saveAccount(context, task.getResult());
                if (callback != null) {
                    callback.onSuccess(task.getResult());
                }
            }
            // The activity finishes on every path once the result is reported.
            finish();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
