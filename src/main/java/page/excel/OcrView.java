/*
 * OcrPresenterImpl reports outcomes through showResult, showFailure, showMessage and showSuccess,
 * and uses getActivity for strings and file paths.
 */
package page.excel;

import android.app.Activity;

import mvp.View2;

/**
 * Ocr识别视图接口
 */
interface OcrView extends View2<OcrPresenter> {

    /**
     * 获取Activity实例
     *
     * @return Activity
     */
    Activity getActivity();

    void showError(String message, int code);

    void showResult(String url, String text);

    void showFailure(String errorMsg);

    /**
     * 显示提示信息
     *
     * @param message 文本消息
     */
    void showMessage(String message);


    void showSuccess(String result);
}
