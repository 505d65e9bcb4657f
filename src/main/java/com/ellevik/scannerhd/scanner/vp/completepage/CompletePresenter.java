/*
 * Declares what CompleteFragment asks of its presenter: the document title, id and rename, banner
 * data and clicks, moving to a folder, sharing, and reactions to scrolling, page display and
 * EventBus events. The fragment calls initData once from initContent, and calls start plus
 * refreshDetail on every resume.
 */
package com.ellevik.scannerhd.scanner.vp.completepage;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import java.util.List;

import mvp.Presenter;

interface CompletePresenter extends Presenter<CompleteView> {
    /**
     * 重命名文件
     */
    void renameDocument(FragmentActivity activity, String newName);

    /**
     * 加载详情
     */
    void refreshDetail();

    void shareLink(Context context, String shareUrl);

    void prepareMove();

    void moveDocuments(String targetFolderId);

    String getSourceTag();

    void onPageShown();

    void onScrolled();

    void onEditCompleted();

    void onDocumentEvent();

    void onProjectSynced();

    void loadData();

    String getDocumentTitle();

    String getDocumentId();

    void onBannerClicked(SystemConfig.BannerData data);

    void openWord();

    void openExcel();

    List<SystemConfig.BannerData> getBannerData();

    /**
     * loadDocumentAt calls this before start.
     */
    void setPageIndex(int pos);

    void initData();

    void onContinueScan();
}
