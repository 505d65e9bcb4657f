/*
 * Actions the PDF list screen asks of its presenter: reading the page count, scanning or importing
 * PDFs, splitting one file, and reacting to denied file access.
 */
package app.pdflist;

import java.io.File;
import java.util.List;

import mvp.Presenter;

/**
 * PDF列表页，管控 PdfListFragment 中的有关功能操作
 */
public interface PdfListPresenter extends Presenter<PdfListView> {
    int getPageCount();
    void splitFile(File pdfFile);
    boolean isImportMode();

    void scanPdfFiles();

    void onPermissionDenied();

    void importPdfFiles(List<File> pdf);
}
