/*
 * Callbacks the presenter makes on the OCR result screen: recognized text, loading state, page
 * previews, save and delete outcomes and the language name, plus the Context, Activity and share
 * helper the presenter needs.
 */
package app.ocr.result;

import android.app.Activity;
import android.content.Context;

import share.CloudShareView;

import model.PageInfo;
import mvp.View2;

import java.util.List;

public interface OcrResultView extends View2<OcrResultPresenter> {
    void showOcrText(String ocrText);

    void showLoading(final boolean loading);

    void showSaveError();

    void showDocChanged();

    void onResultDeleted();

    void showSavedResult(int index, String ocrText);

    CloudShareView getShareHelper();

    Context getContext();

    Activity getViewActivity();

    void setLanguageName(String text);

    void showPages(boolean loading, List<PageInfo> ocrPages);
}
