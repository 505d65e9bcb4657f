/*
 * Contract the sort fragment relies on: resolve the document detail for an origin tag, and save a
 * reordered page list.
 */
package com.ellevik.scannerhd.scanner.vp.sort;

import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.Presenter;

interface SortPresenter extends Presenter<SortView> {
    /**
     * 保存当前页面编辑信息
     */
    void savePages(Context context, List<Page> pageList);

    /**
     * 获取当前编辑对象的页面信息
     */
    ProjectDocDetail getProjectDocDetail(int fromTag);
}
