/*
 * Runs an Evernote upload session. The constructor sets up the EvernoteSession singleton, and each
 * resume tries to log in, allowing at most two authenticate calls. Once logged in, the files
 * listed in ShareState are packed with the title and subject into one note. The note is built on a
 * worker thread and created from the UI thread. Results go to the callback from
 * ShareState.getDropboxCallback, and finishSession resets ShareState and closes the activity.
 */
package com.ellevik.scannerhd.sharelib.evernote;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.ellevik.scannerhd.sharelib.R;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.ellevik.scannerhd.sharelib.evernote.task.NewEverNoteCreator;
import app.share4.ShareState;
import app.evernote.note.NoteCreator;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.client.android.asyncclient.EvernoteCallback;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class EvernoteUploadPresenter {
    private static final String TAG = "UploadEvernotePresenter";
    private static final EvernoteSession.EvernoteService SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * Set on the first upload start and never cleared, so repeated login results or resumes cannot
     * create the note twice.
     */
    private boolean isUploading = false;
    private EvernoteUploadCallback callback;
    private Activity activity;
    /**
     * Counts authenticate calls made by tryLogin, capped by maxAttempts.
     */
    private int attemptCount = 0;
    private int maxAttempts = 2;


    private void handleAuthFailure() {
        DropboxUploadLauncher.DropboxUploadCallback uploadCallback = ShareState.getDropboxCallback();

        if (uploadCallback == null) {
            Log.e(TAG, "callAuthFailed:uploadCallBack is null>error!");
            return;
        }

        uploadCallback.onAuthFailed();
        finishSession();
    }

    private void handleUploadFailure(Exception e) {
        DropboxUploadLauncher.DropboxUploadCallback uploadCallback = ShareState.getDropboxCallback();

        if (uploadCallback == null) {
            Log.e(TAG, "callAuthFailed:callUploadFailed is null>error!");
            return;
        }
        String errorMsg = "";
        // Only a quota error gets a user message, from share_over_evernote_space; every other
        // failure reports an empty string.
        if (e != null && e instanceof  EDAMUserException) {
            EDAMErrorCode errorCode = ((EDAMUserException)e).getErrorCode();
            if (errorCode == EDAMErrorCode.QUOTA_REACHED) {
                //Over you account limit
                errorMsg = activity.getResources().getString(R.string.share_over_evernote_space);
            }
        }
        uploadCallback.onFailed(errorMsg);
        finishSession();
    }

    private void handleUploadSuccess() {
        DropboxUploadLauncher.DropboxUploadCallback uploadCallback = ShareState.getDropboxCallback();

        if (uploadCallback == null) {
            Log.e(TAG, "callAuthFailed:callUploadSuccess is null>error!");
            return;
        }

        uploadCallback.onSuccess();
        finishSession();
    }


    /**
     * Runs on each resume. For example, after two authenticate calls that left the user logged
     * out, attemptCount is 2, so the next resume gives up with onLoginResult(false) instead of
     * opening login again.
     */
    private void tryLogin() {
        if (EvernoteSession.getInstance().isLoggedIn()) {
            startUploadNote();
        } else if (attemptCount >= maxAttempts) {
            // 达到最大次数后退出
            onLoginResult(false);
        } else {
            // 尝试登录
            EvernoteSession.getInstance().authenticate(activity);
            attemptCount++;
        }
    }

    private void clearUploadCallback() {
        ShareState.reset();
    }

    private void finishSession() {
        clearUploadCallback();
        if (callback != null) {
            callback.onFinished();
        }
        callback = null;
    }

    /**
     * Returns the text after the last File.separator, e.g. "/sdcard/scan/page1.jpg" gives
     * "page1.jpg"; a path without a separator is returned whole, and a trailing separator gives an
     * empty string.
     */
    public static String getFileName(String fullPath) {
        int lastSeparatorIndex = fullPath.lastIndexOf(File.separator);

        // 如果没有分隔符，返回全路径作为文件名
        if (lastSeparatorIndex == -1) {
            return fullPath;
        }

        // 从最后一个分隔符的下一个字符开始截取，得到文件名
        return fullPath.substring(lastSeparatorIndex + 1);
    }

    /**
     * Installs the singleton that tryLogin and startUploadNote read through getInstance, so it
     * must run before either; the constructor ensures this.
     */
    private void startLogin() {
        new EvernoteSession.Builder(activity).setEvernoteService(SERVICE)
                .setSupportAppLinkedNotebooks(true)
                .setForceAuthenticationInThirdPartyApp(true)
                .build("YOUR_EVERNOTE_CONSUMER_KEY", "YOUR_EVERNOTE_CONSUMER_SECRET")
                .asSingleton();
    }

    private void startUploadNote() {
        if (isUploading) {
            Log.w(TAG, "startUploadNote:isUploading already!");
            return;
        }
        isUploading = true;
        // The note store client is fetched on the calling thread before the worker starts.
        final EvernoteNoteStoreClient noteStore = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<NewEverNoteCreator.FileAttachmentData> fileAttachmentDatas = new ArrayList<>();
                    List<String> filePaths = ShareState.getPaths();
                    int fileCount = filePaths == null ? 0 : filePaths.size();
                    // The MIME type is probed only on API 26 and above, where java.nio.file
                    // exists; otherwise, or when probing throws, it stays null and the attachment
                    // is still added.
                    for (int i = 0; i < fileCount; i++) {
                        String filePath = filePaths.get(i);
                        String mimeType = null;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mimeType = Files.probeContentType(Paths.get(filePath));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        fileAttachmentDatas.add(new NewEverNoteCreator.FileAttachmentData(filePath, getFileName(filePath), mimeType));
                    }

                    NoteCreator noteCreator = new NewEverNoteCreator(ShareState.getTitle(),
                            ShareState.getSubject(), fileAttachmentDatas);
                    Note note = null;
                    try {
                        note = noteCreator.create();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failure handling is posted to the decor view so the callback and
                        // finishSession run on the UI thread, not the worker.
                        activity.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                handleUploadFailure(e);
                            }
                        });
                        return;
                    }
                    final Note finalNote = note;
                    // createNoteAsync is started from the UI thread; its onSuccess or onException
                    // ends the session.
                    activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            noteStore.createNoteAsync(finalNote, new EvernoteCallback<Note>() {
                                @Override
                                public void onSuccess(Note result) {
                                    handleUploadSuccess();
                                }

                                @Override
                                public void onException(Exception exception) {
                                    Log.e(TAG, "startUploadNote:Error creating note", exception);
                                    handleUploadFailure(exception);
                                }
                            });
                        }
                    });
                }
            }).start();
    }

    public void onActivityResume(boolean firstResume) {
        tryLogin();
    }

    /**
     * Receives the login outcome from the activity, through the login fragment callback or
     * onActivityResult; startUploadNote ignores the call if an upload already started.
     */
    public void onLoginResult(boolean success) {
        if (success) {
            startUploadNote();
        } else {
            handleAuthFailure();
        }
    }

    /**-----------------------------------------\
     * Callback to handle result
     */
    public interface EvernoteUploadCallback {
        void onFinished();
    }

    /**
     * startLogin runs here so the session singleton exists before the first onResume calls
     * tryLogin.
     */
    public EvernoteUploadPresenter(EvernoteUploadCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        startLogin();
    }
}
