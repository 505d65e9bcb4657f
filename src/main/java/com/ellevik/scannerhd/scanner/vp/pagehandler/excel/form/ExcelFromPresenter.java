/*
 * Presenter contract for the Excel result page: preview, VIP check, source type, file name,
 * closing.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form;

import mvp.Presenter;

interface ExcelFromPresenter extends Presenter<ExcelFromView> {

    // Excel预览
    void loadContent();

    void checkVip();

    int getFromType();

    void close();

    String getFileName();
}
