package com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr;

import android.app.Activity;

import mvp.BaseView;

/**
 * Callbacks the presenter uses to drive the Word OCR result page.
 */
public interface WordOcrView extends BaseView<WordOcrPresenter> {
    void hideWebView(String url);

    Activity getHostActivity();

    void finishPage();

    void setVipBarVisible(boolean visible);
}
