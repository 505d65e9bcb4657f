/*
 * Uploads the files listed in ShareState to a Google Drive folder after Google sign-in. onStart
 * launches sign-in once, and onActivityResult hands the result to signInToDrive. That method
 * builds a Drive client for the account, captures the file paths and calls prepareFolder.
 * prepareFolder reuses the folder id saved in DriveFilePrefs when it belongs to the same account;
 * otherwise createFolder makes a folder and saves its id and the email. uploadNextFile then
 * uploads one file at a time, starting each next upload from the previous success callback and
 * sharing uploadIndex as the cursor. Failures are reported through notifyAuthFailed or
 * notifyUploadFailed.
 */
package com.ellevik.scannerhd.sharelib.googledrive;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.ellevik.scannerhd.sharelib.BaseShareActivity;
import com.ellevik.scannerhd.sharelib.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import drive.DriveFilePrefs;
import drive.DriveFileService;
import drive.GoogleAuthManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import app.share4.ShareState;
import debug.DebugConfigStore;

/**
 * The sign-in and upload flow runs by itself from onStart, so a subclass needs to add nothing to
 * use it.
 */
public abstract class BaseDriveActivity extends BaseShareActivity {

    /**
     * Stays null until sign-in succeeds; uploadNextFile treats null as a data error.
     */
    private List<String> filePaths = null;
    /**
     * Index of the next file to upload; it advances only after a successful upload.
     */
    private int uploadIndex = 0;
    private String folderId;
    private String accountName;
    private DriveFileService driveService;
    private Handler handler = new Handler();
    /**
     * Moves from NOT_START to SIGNINING to UPLOADING and is never set back, so onStart starts
     * sign-in at most once per activity instance.
     */
    private int uploadState = State.NOT_START;

    // 检查Google Drive上是否已存在上次创建的扫描文件夹，有的话则上传到那个文件夹，没有的话就创建
    private void prepareFolder() {
        String fileId = DriveFilePrefs.getFileId(this);
        String userEmail = DriveFilePrefs.getEmail(this);
        // The saved folder is reused only when the saved email equals the current account, so
        // after an account switch a new folder is created and saved.
        if (!TextUtils.isEmpty(fileId)
                && !TextUtils.isEmpty(userEmail)
                && userEmail.equals(accountName)) {
            // 已创建扫描文件夹，直接用
            folderId = fileId;
            uploadNextFile();
        } else {
            // 未创建扫描文件夹，先创建
            createFolder();
        }
    }

    /**
     * Called from prepareFolder and from the 404 path in uploadNextFile. On success it saves the
     * id and the email together so the check in prepareFolder can match next time, and uploading
     * resumes at the current uploadIndex.
     */
    private void createFolder() {
        driveService.createFolder(getString(R.string.google_drive_folder_name))
            .addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String fileId) {
                    folderId = fileId;
                    DriveFilePrefs.saveFileId(BaseDriveActivity.this, folderId);
                    DriveFilePrefs.saveEmail(BaseDriveActivity.this, accountName);
                    uploadNextFile();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("BaseDriveActivity","checkFolder:onFailure!");
                    e.printStackTrace();
                    notifyUploadFailed();
                }
            });
    }

    private void signInToDrive(Intent intent) {
        GoogleSignIn.getSignedInAccountFromIntent(intent)
            .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                    GoogleAuthManager.restoreSignInClient();
                    // Falls back to the display name when the email is empty; this value is what
                    // prepareFolder compares with the saved email.
                    accountName = googleSignInAccount.getEmail();
                    if (TextUtils.isEmpty(accountName)) {
                        accountName = googleSignInAccount.getDisplayName();
                    }
                    GoogleAuthManager.saveAccount(BaseDriveActivity.this, accountName);
                    // The credential asks only for the drive.file scope.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(BaseDriveActivity.this,
                            Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setSelectedAccount(googleSignInAccount.getAccount());

                    Drive driveClient = new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                            .setApplicationName(getString(R.string.app_name))
                            // The debug server switch's test server stands in for Drive too.
                            .setRootUrl(DebugConfigStore.getServerType(0) == 1
                                    ? "https://test.docs-app.example:7443/drive/" : Drive.DEFAULT_ROOT_URL)
                            .build();
                    driveService = new DriveFileService(driveClient);
                    // The paths are read only once the client exists, right before the folder
                    // check starts the upload chain.
                    filePaths = ShareState.getPaths();
                    prepareFolder();
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("BaseDriveActivity", "Unable to sign in.", e);
                    notifyAuthFailed();
                    // Signs out after the failure is reported, so the next attempt starts a fresh
                    // sign-in.
                    GoogleAuthManager.signOut(BaseDriveActivity.this);
                }
            });
    }

    private void uploadNextFile() {
        // This also rejects an empty list: with zero paths, 0 >= 0 reports failure rather than
        // success.
        if (filePaths == null || uploadIndex >= filePaths.size()) {
            Log.e("BaseDriveActivity", "onSignInSuccess:data error! mCurrentUploadIndex=" + uploadIndex);
            notifyUploadFailed();
            return;
        }

        uploadState = State.UPLOADING;
        String filePath = filePaths.get(uploadIndex);
        // Each file is uploaded under its local file name.
        String originalName = new File(filePath).getName();
        driveService.uploadFile(filePath, originalName, folderId)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Example with 3 paths: after the third success uploadIndex becomes 3, 3 >= 3,
                    // so success is reported; before that, the next file is started.
                    uploadIndex++;
                    if (uploadIndex >= filePaths.size()) {
                        notifyUploadSuccess();
                    } else {
                        uploadNextFile();
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e != null && (e instanceof GoogleJsonResponseException)) {
                        GoogleJsonResponseException je = (GoogleJsonResponseException)e;
                        int code = je.getStatusCode();
                        String message = je.getStatusMessage();
                        // A 404 with the status message "Not Found" means the saved folder is gone:
                        // a new one is created. uploadIndex is left unchanged, so the same file is
                        // uploaded again.
                        if (404 == code && "Not Found".equals(message)) {
                            createFolder();
                            return;
                        }
                    }

                    e.printStackTrace();
                    notifyUploadFailed();
                }
            });
    }

    private void startSignIn() {
        uploadState = State.SIGNINING;
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(GoogleAuthManager.getSignInClient(this).getSignInIntent(), 1);
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Errors from the transition override are caught, so a failure there cannot escape
            // finish() after the activity is already finishing.
            overridePendingTransition(R.anim.out_in_keep_sharelib, R.anim.fade_out_sharelib);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancelled result or missing data counts as an auth failure and
        // also signs out.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            notifyAuthFailed();
            GoogleAuthManager.signOut(BaseDriveActivity.this);
            return;
        }

        signInToDrive(data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs when the sign-in screen closes and on every later return, and this
        // check keeps those calls from starting sign-in again.
        if (uploadState == State.NOT_START) {
            startSignIn();
        }
    }

    class State {
        final static public int NOT_START = 0;
        final static public int SIGNINING = 1;
        final static public int UPLOADING = 2;
    }
}
