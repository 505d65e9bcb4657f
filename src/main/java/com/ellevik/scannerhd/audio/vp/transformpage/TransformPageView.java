package com.ellevik.scannerhd.audio.vp.transformpage;

import android.app.Activity;
import android.net.Uri;

import app.record.RecordInfo;
import mvp.View2;

/**
 * View contract for the transform page. showProgress keys each percent by taskId, and showOutput
 * pairs a type with its resulting uri.
 */
public interface TransformPageView extends View2<TransformPagePresenter> {
    void hideLoading();

    void showEmpty();
    void showFile(RecordInfo file);

    void showResultPage();

    void showTransforming();

    Activity getHostActivity();

    /**
     * 展示当前已经导入的uri
     * @param uri
     */
    void showImportedUri(Uri uri);

    void showProgress(String taskId, int percent);

    void showCancelled();

    void dismissDialog();

    void showOutput(String type, Uri uri);
}
