package com.ellevik.scannerhd.audio.vp.transformpage;

import android.app.Activity;
import android.net.Uri;

import app.record.RecordInfo;
import mvp.View2;

/**
 * View contract for the transform page. showProgress shows the play time and the seek position,
 * and showOutput shares an exported file under a title.
 */
public interface TransformPageView extends View2<TransformPagePresenter> {
    void finishPage();

    void resetPlayback();
    void showFile(RecordInfo file);

    void showExportFailed();

    void showPaused();

    Activity getHostActivity();

    /**
     * 分享当前已经导入的uri
     * @param uri
     */
    void shareUri(Uri uri);

    void showProgress(String currentPlayTime, int progress);

    void markTranscriptCompleted();

    void showPlaying();

    void showOutput(String shareTitle, Uri uri);
}
