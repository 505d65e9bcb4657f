/*
 * Contract the loading screen uses to drive progress and to get its icon and analytics type.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.loading;

import mvp.Presenter;

interface OcrLoadingPresenter extends Presenter<OcrLoadingView> {
    void resetProgress();

    int getIconRes();

    void finishProgress();

    Object getDocType();

    void startProgress();
}
