/*
 * View side of the loading screen, which receives progress and a dot count.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.loading;

import mvp.View2;

public interface OcrLoadingView extends View2<OcrLoadingPresenter> {
    void updateProgress(double progress, int formatCount);
}
