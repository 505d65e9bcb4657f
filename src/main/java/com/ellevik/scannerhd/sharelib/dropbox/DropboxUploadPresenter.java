/*
 * Drives one Dropbox upload session for UploadDropboxFileActivity. On each resume it checks for a
 * stored access token, then either launches OAuth2 sign-in or builds the client and starts
 * uploading. Files from ShareState go one at a time through DropboxUploadTask, and each success
 * chains the next index, so uploads run in sequence. The outcome goes to the callback stored in
 * ShareState, after which finishSession resets ShareState and tells the activity to close.
 */
package com.ellevik.scannerhd.sharelib.dropbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.auth.TokenFromOAuth1ErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.ellevik.scannerhd.login.dropbox.AccountInfoTask;
import com.ellevik.scannerhd.sharelib.R;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher.DropboxUploadCallback;
import app.share4.ShareState;
import dropbox.DropboxClientHolder;
import dropbox.DropboxPrefs;
import account.AccountInfo;

import java.util.List;

public class DropboxUploadPresenter {
    private static final String TAG = "DropboxPresenter";

    private static final String DEFAULT_DROPBOX_FOLDER = "";
    private List<String> filePaths = null;
    /**
     * Index into filePaths of the file being uploaded; it only grows, after each successful
     * upload, so a presenter instance walks the list once.
     */
    private int uploadIndex = 0;
    private String remoteFolder = DEFAULT_DROPBOX_FOLDER;
    /**
     * Moves from LOGIN_START to AUTHING when sign-in is launched and to UPLOADING when uploads
     * begin; only UPLOADING is tested, in onActivityResume.
     */
    private int state = UPLOAD_STATUS_LOGIN_START;

    private DropboxPresenterCallback callback;
    private Context context;

    /**
     * Clears the saved token and account so the next session signs in afresh instead of reusing a
     * rejected token. With no stored callback it returns before finishSession.
     */
    private void handleAuthFailure() {
        DropboxUploadCallback uploadCallback = ShareState.getDropboxCallback();

        if (uploadCallback == null) {
            Log.e(TAG, "callAuthFailed:uploadCallBack is null>error!");
            return;
        }
        // Must remove token info in prefs
        DropboxPrefs.clearAccessToken(context);
        DropboxPrefs.clearAccount(context);
        Log.d(TAG, "callAuthFailed:callAuthFailed");

        uploadCallback.onAuthFailed();
        finishSession();
    }

    private void handleUploadFailure() {
        DropboxUploadCallback uploadCallback = ShareState.getDropboxCallback();

        if (uploadCallback == null) {
            Log.e(TAG, "callAuthFailed:callUploadFailed is null>error!");
            return;
        }
        Log.d(TAG, "callUploadFailed:callUploadFailed");

        uploadCallback.onFailed("");
        finishSession();
    }

    private void handleUploadSuccess() {
        DropboxUploadCallback uploadCallback = ShareState.getDropboxCallback();

        if (uploadCallback == null) {
            Log.e(TAG, "callAuthFailed:callUploadSuccess is null>error!");
            return;
        }
        Log.d(TAG, "callUploadSuccess:callUploadSuccess");

        uploadCallback.onSuccess();
        finishSession();
    }

    private void resumeUpload() {
        uploadNextFile();
    }

    private void clearUploadCallback() {
        ShareState.reset();
    }

    /**
     * Resets ShareState before notifying the activity, then drops the callback so a second call
     * does not invoke onFinished again.
     */
    private void finishSession() {
        clearUploadCallback();
        if (callback != null) {
            callback.onFinished();
        }
        callback = null;
    }

    /**
     * Replaces the shared client with one for this token and starts an account-name lookup;
     * uploads start right after without waiting for it, and a failed lookup is only logged.
     */
    private void onTokenReceived(String accessToken) {
        // Create Dropbox client
        DropboxClientHolder.init(accessToken);

        // Fetch account details with the new client
        fetchAccountDetails();
    }

    private void fetchAccountDetails() {
        new AccountInfoTask(DropboxClientHolder.getClient(), new AccountInfoTask.Callback() {
            @Override
            public void onError(Exception e) {
                Log.e(getClass().getName(), "Failed to get account details.", e);
            }

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                DropboxPrefs.saveAccount(context, accountInfo.getAccountName());
            }
        }).execute();
    }

    /**
     * Sign-in takes the user away from the activity; the next resume arrives with firstResume
     * false and checks DropboxPrefs for a token.
     */
    private void startAuthorization() {
        state = UPLOAD_STATUS_AUTHING;//start auth
        Auth.startOAuth2Authentication(context, context.getString(R.string.app_key));
    }

    private void startUpload() {
        state = UPLOAD_STATUS_UPLOADING;
        filePaths = ShareState.getPaths();

        resumeUpload();
    }


    /**
     * An empty or missing list fails at once, e.g. uploadIndex 0 >= size 0. Each task reports on
     * the main thread and either chains the next file or ends the session, so only one upload runs
     * at a time.
     */
    private void uploadNextFile() {
        Log.d(TAG, "uploadFile:mCurrentUploadIndex="+ uploadIndex);

        if (filePaths == null || uploadIndex >= filePaths.size()) {
            Log.d(TAG, "uploadFile:data error! mCurrentUploadIndex="+uploadIndex);
            handleUploadFailure();
            return;
        }

        new DropboxUploadTask(context, DropboxClientHolder.getClient(),
                new DropboxUploadTask.DropboxUploadListener() {
                    @Override
                    public void onError(Exception e) {

                        if (e != null) {
                            e.printStackTrace();
                            // Token errors take the auth-failure path, which clears the stored
                            // token; any other error, or null from an empty result, is a plain
                            // failure.
                            if (e instanceof InvalidAccessTokenException || e instanceof TokenFromOAuth1ErrorException) {
                                handleAuthFailure();
                                return;
                            }

                        }
                        handleUploadFailure();
                    }

                    @Override
                    public void onSuccess(FileMetadata metadata) {

                        // With 3 files, the third success makes uploadIndex 3, equal to size, so
                        // success is reported; otherwise the next file starts.
                        uploadIndex ++;
                        if (uploadIndex >= filePaths.size()) {
                            handleUploadSuccess();
                            return;
                        }

                        Log.d(TAG, "uploadFile:upload continue! mCurrentUploadIndex="+uploadIndex);

                        uploadNextFile();
                    }
                }).execute(filePaths.get(uploadIndex), remoteFolder);
    }

    /**
     * Returns early while UPLOADING so a resume mid-upload does not start a second chain. On the
     * first resume an existing token starts uploads, otherwise sign-in begins; on later resumes a
     * missing token means sign-in did not complete and onAuthFailed is reported.
     */
    public void onActivityResume(boolean firstResume) {
        if (state == UPLOAD_STATUS_UPLOADING) {
            Log.d(TAG, "onActivityResume:uploadStatus == UPLOAD_STATUS_UPLOADING!");
            // Upload is still in process. Continue and check result later

            return;
        }
        String accessToken = DropboxPrefs.loadAccessToken(context);

        if (!firstResume) {
            // second time when resuming
            if (TextUtils.isEmpty(accessToken)) {
                // it will be null when auth failed

                Log.d(TAG, "onActivityResume:second time auth check failed!");
                // Call auth failed
                handleAuthFailure();
            } else {
                Log.d(TAG, "onActivityResume:second time auth success!!");

                // Create client with access token
                onTokenReceived(accessToken);
                // Continue upload if needed
                startUpload();
            }
        } else {
            // first time when activity resume
            // check if we already have a token
            if (TextUtils.isEmpty(accessToken)) {
                Log.d(TAG, "onActivityResume:first time start auth!");
                // Start auth
                startAuthorization();
            } else {
                // Login success
                Log.d(TAG, "onActivityResume:first time auth check success!");
                onTokenReceived(accessToken);
                startUpload();
            }
        }
    }

    /**-----------------------------------------\
     * Upload state
     */
    private static final int UPLOAD_STATUS_LOGIN_START = 0;
    private static final int UPLOAD_STATUS_AUTHING = 1;
    private static final int UPLOAD_STATUS_UPLOADING = 2;


    /**-----------------------------------------\
     * Callback to handle result
     */
    public interface DropboxPresenterCallback {
        void onFinished();
    }

    public DropboxUploadPresenter(Context context, DropboxPresenterCallback callback) {
        this.callback = callback;
        this.context = context;
    }
}
