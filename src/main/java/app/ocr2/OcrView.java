/*
 * Screen contract for OCR: the presenter calls these to show progress, success, failure and
 * errors.
 */
package app.ocr2;

import android.app.Activity;

import mvp.View2;

interface OcrView extends View2<OcrPresenter> {

    Activity getActivity();
    void showOcrSuccess(String msg);
    void showOcrError(String msg);
    void showOcrFailed(String msg);
    void showPageStatus(String path, int status);
    void showAllRecognized();
    void updateProgress(int total, int recognized);
}
