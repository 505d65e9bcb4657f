/*
 * Operations the PDF list presenter calls on its screen: loading and progress indicators, toasts,
 * the file list with its count and empty state, title and bar setup, and access to the host
 * Activity for navigation.
 */
package app.pdflist;

import android.app.Activity;

import java.io.File;
import java.util.List;

import mvp.View2;

/**
 * PDF列表页面，交互UI相关
 */
public interface PdfListView extends View2<PdfListPresenter> {
    void hideLoading();

    void setImportEnabled(boolean importEnabled);

    void showToast(String msg);

    Activity getHostActivity();

    void finishPage();

    void showProgress(String tip, boolean persistent);

    void setEmptyState(boolean isEmpty);

    void showListLoading();

    /**
     * isScanned is true for the collectPdfFiles listing and false for the searchStoragePdfFiles listing.
     */
    void showFileCount(boolean isScanned, int size);

    void showFiles(List<File> fileList);

    void updateProgress(int current, int total);

    void setBarVisibility(int visibility);

    void setTitle(int resId);
}
