/*
 * Declares the operations CommonOcrFragment calls on its presenter: getters that seed the result
 * pages, actions for the tab, back, retry and save flows, and lifecycle hooks for stop and resume.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import mvp.Presenter;

/**
 * This presenter must reach CommonOcrFragment through attachPresenter before the view's initContent
 * runs, since that reads it.
 */
public interface OcrPresenter extends Presenter<OcrView> {
    void retryOcrResult();

    void setCurrentPage(Page page);

    boolean isFromCapture();

    boolean hasUnsavedChanges();

    String getPageId();

    ProjectDocDetail getProjectDocDetail();

    int getDocumentType();

    void backToProjectList();

    /**
     * The tab passes 0, 1 or 2 for the text, Word and Excel tabs.
     */
    void selectOcrPage(int selectedIndex);

    void onOcrFinished();

    void cancelOcrTask();

    /**
     * CommonOcrFragment passes Activity.RESULT_OK from the exit dialog and 10005 from
     * showComplete.
     */
    void saveAndExit(int requestCode, Activity activity);

    int getOcrType();

    int getFromTag();

    void onStop();

    void retryExcelOcr();

    void retryWordOcr();

    String getExcelResultText();

    String getExcelSourceId();

    String getWordSourceId();

    String getWordResultText();

    String getWordResultPath();

    int getSelectedOcrPos();

    /**
     * Called when a child page hands its back event over through OcrBackHandler.handleBack.
     */
    void onBackPressedHandled();

    void resumeOcr();

}
