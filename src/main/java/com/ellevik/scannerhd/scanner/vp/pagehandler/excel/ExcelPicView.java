/*
 * Declares what the presenter may ask of the Excel picture screen: showing a page, OCR failure and
 * limit notices, two dialogs, the host activity and the share view.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import mvp.View2;
import share.CloudShareView;

interface ExcelPicView extends View2<ExcelPicPresenter> {

    /**
     * 显示当前显示的页面
     */
    void showPage(Page page);

    void showExcelOperateDialog(String filePath);

    void onOcrFailed(String errorMsg, int errorCode, long coin);

    void onOcrMaxTimes(String tipMsg);

    CloudShareView getShareView();

    void showNotSaveDialog();

    Activity hostActivity();
}
