/*
 * Callbacks the Word OCR presenter uses to drive its page: showing the url, finishing the page,
 * and the VIP bar.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr;

import android.app.Activity;

import mvp.View2;

public interface WordOcrView extends View2<WordOcrPresenter> {
    void hideWebView(String url);

    Activity getHostActivity();

    void finishPage();

    void setVipBarVisible(boolean visible);
}
