package page.excel;

import mvp.Presenter;

/**
 * Ocr识别业务接口
 */
interface OcrPresenter extends Presenter<OcrView> {

}
