/*
 * Presenter contract bound to OcrView; it adds no methods.
 */
package app.ocr2;

import mvp.Presenter;

interface OcrPresenter extends Presenter<OcrView> {}
