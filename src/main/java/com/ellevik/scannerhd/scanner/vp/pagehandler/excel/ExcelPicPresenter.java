/*
 * Declares the actions the Excel picture screen's view can request: loading the page, crop,
 * rotation, language choice, recognition, opening or sharing the produced file, and leaving.
 * ExcelPicPresenterImpl implements these actions and ExcelPicFragment calls them.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel;

import android.app.Activity;
import android.content.Context;

import com.github.chrisbanes.photoview.PhotoView;

import mvp.Presenter;

interface ExcelPicPresenter extends Presenter<ExcelPicView> {

    /**
     * 加载初始图像
     */
    void loadProjectData();

    /**
     * 识别转化excel
     */
    void startRecognize();

    /**
     * 打开裁切页面
     */
    void openCrop();

    /**
     * 对当前页面向左旋转90度
     */
    void rotate90(PhotoView ivContent);

    /**
     * 设置语言类型
     */
    void setLanguage(int languageType);

    /**
     * 初始化界面显示
     */
    void updateView();

    void shareExcelFile(Activity activity, String title, String filePath);

    void openExcelFile(Context context, String filePath);

    /**
     * 返回
     */
    void onBackPressed();

    /**
     * Clears the pre-edit project, closes the screen and reopens capture in the same folder.
     */
    void returnToCapture();

    /**
     * 完成按钮
     */
    void onFinishClicked();
}
