/*
 * Callbacks the Excel presenter drives: loading, web view show/hide, VIP bar, host activity.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form;

import android.app.Activity;

import mvp.View2;

public interface ExcelFromView extends View2<ExcelFromPresenter> {

    // 显示 loading
    void showLoading5();

    // 隐藏 WebView
    void hideWebView();

    Activity getHostActivity();

    void finishHost();

    void setVipBarVisible(boolean visibility);

    void showWebUrl(String url);
}
