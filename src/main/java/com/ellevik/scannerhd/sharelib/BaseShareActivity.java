/*
 * Base activity for share screens that reports an upload's outcome to the DropboxUploadCallback
 * held in ShareState, then closes and resets that shared state. Each notify method posts to the
 * decor view, so the callback and finish run on the UI thread even when called from a worker. If
 * ShareState holds no callback, the report is skipped, but the activity still closes and resets.
 */
package com.ellevik.scannerhd.sharelib;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;

import app.share4.ShareState;

/**
 * 分享相关Activity,需要做一些公共处理
 */
public class BaseShareActivity extends AppCompatActivity {

    private void releaseShareSession() {
        // 重置会话
        ShareState.reset();
    }

    /**
     * 关闭当前页面且重置分享会话
     */
    private void finishAndRelease(){
        // Each notify runnable reads the callback before calling this, so resetting ShareState
        // here cannot lose the callback being invoked.
        finish();
        releaseShareSession();
    }

    /**
     * 通知鉴权失败
     */
    protected void notifyAuthFailed(){
        // 在UI线程执行
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                DropboxUploadLauncher.DropboxUploadCallback dropboxUploadCallback = ShareState.getDropboxCallback();
                if (dropboxUploadCallback != null) {
                    dropboxUploadCallback.onAuthFailed();
                    Log.d("BaseShareActivity", "callAuthFailed:callAuthFailed");
                }
                finishAndRelease();
            }
        });
    }

    /**
     * 进行上传失败通知
     */
    protected void notifyUploadFailed(){
        // 在UI线程执行
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                DropboxUploadLauncher.DropboxUploadCallback dropboxUploadCallback = ShareState.getDropboxCallback();
                if (dropboxUploadCallback != null) {
                    // The failure is reported with an empty message.
                    dropboxUploadCallback.onFailed("");
                    Log.d("BaseShareActivity", "callUploadFailed:onUploadFailed!");
                }
                finishAndRelease();
            }
        });
    }

    /**
     * 通知上传成功
     */
    protected void notifyUploadSuccess(){
        // 在UI线程执行
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                DropboxUploadLauncher.DropboxUploadCallback dropboxUploadCallback = ShareState.getDropboxCallback();
                if (dropboxUploadCallback != null) {
                    dropboxUploadCallback.onSuccess();
                    Log.d("BaseShareActivity", "callUploadFailed:onUploadSuccess!");
                }
                finishAndRelease();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
