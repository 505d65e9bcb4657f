/*
 * Fetches the current Dropbox account on a background thread, wraps its email in an AccountInfo,
 * and reports to the callback on the main thread.
 */
package com.ellevik.scannerhd.login.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

import account.AccountInfo;

/**
 * Reads the signed-in Dropbox account in the background and hands it to the callback on the main
 * thread.
 */
public class AccountInfoTask extends AsyncTask<Void, Void, AccountInfo> {

    private final DbxClientV2 client;
    private final Callback callback;
    /**
     * Set on the worker thread before a null result is delivered, then read in onPostExecute.
     */
    private Exception error;

    public interface Callback {
        void onError(Exception e);

        void onSuccess(AccountInfo accountInfo);
    }

    public AccountInfoTask(DbxClientV2 client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected AccountInfo doInBackground(Void... params) {
        try {
            FullAccount account = client.users().getCurrentAccount();
            return new AccountInfo(account.getEmail());
        } catch (DbxException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(AccountInfo result) {
        if (result == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
