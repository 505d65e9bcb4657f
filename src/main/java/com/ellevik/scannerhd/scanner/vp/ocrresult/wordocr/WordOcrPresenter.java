/*
 * Presenter contract for the Word OCR result page, implemented by WordOcrPresenterImpl and driven
 * by WordOcrResultFragment.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr;

import mvp.Presenter;

interface WordOcrPresenter extends Presenter<WordOcrView> {
    void loadContent();

    void checkVip();

    int getSourceType();

    void close();

    String getFileName();
}
