/*
 * Declares what the OCR presenter may ask of its screen: switching and refreshing the result
 * pages, showing Word or Excel conversion progress, pushing new results, and closing or completing
 * the flow.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import mvp.View2;

public interface OcrView extends View2<OcrPresenter> {
    void showOcrResult();

    void hideLoading();

    void refreshResult();

    void refreshAllViews();

    void showComplete(ProjectDocDetail detail);

    /**
     * 关闭界面
     */
    void closeView();

    void updateWordOcr(String ocrText, String originalImagePath, boolean hasUnsavedChanges, boolean isFromCapture);

    void switchOcrPage(int pos);

    /**
     * The percentage is the starting point of the loading page's progress.
     */
    void showWordLoading(String msg, int convertLoadingPercentage);

    void showExcelLoading(String msg, int convertLoadingPercentage);

    void updateExcelOcr(String ocrText, boolean hasUnsavedChanges, boolean isFromCapture);

    /**
     * 返回true表示已经使用掉back事件，无需继续处理
     */
    boolean onBackPressed();

    void setTabsEnabled(boolean enable);

    Activity getHostActivity();

    /**
     * In CommonOcrFragment both getActivity and getHostActivity return the same activity, which is
     * null once the fragment is detached.
     */
    Activity getActivity();

    void showMessage(String text, int duration);

    int getSelectedOcrPos();
}
