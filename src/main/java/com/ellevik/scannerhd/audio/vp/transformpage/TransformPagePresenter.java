package com.ellevik.scannerhd.audio.vp.transformpage;

import app.record.RecordInfo;
import mvp.Presenter;

/**
 * Presenter contract for the transform page, bound to TransformPageView through the Presenter type
 * parameter.
 */
public interface TransformPagePresenter extends Presenter<TransformPageView> {
    void cancelTransform();
    void startTransform();
    void retryTransform();
    /**
     * 设置选择的格式选项
     */
    void selectFormat(int selectedBtn);

    void saveResult();

    /**
     * 设置勾选框的选项
     * */
    void setOptions(boolean isTranslate,boolean isOcrOriginalLang);

    void removeFile(RecordInfo file);
    void cancelView();

}
