/*
 * Callbacks the presenter uses to report how a save ended.
 */
package com.ellevik.scannerhd.scanner.vp.sort;

import mvp.View2;

interface SortView extends View2<SortPresenter> {
    /**
     * 页面排序保存成功
     */
    void onSaveSucceeded();

    /**
     * 保存失败
     */
    void onSaveFailed(String msg);
}
