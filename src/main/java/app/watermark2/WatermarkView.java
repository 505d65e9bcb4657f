/*
 * Screen contract the watermark presenter drives: page list and index display, selection status
 * after page processing, title, host activity access and closing the screen.
 */
package app.watermark2;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import java.util.List;

import mvp.View2;

public interface WatermarkView extends View2<WatermarkPresenter> {


    void updatePageIndex(int curPage, int allPages);

    void showPages(final List<Page> pageList);

    void setFileTitle(final String title);

    /**
     * 未全部选中
     */
    void showNotAllSelected();

    /**
     * 全部选中
     */
    void showAllSelected();

    /**
     * 选图完成
     */
    void showSelectionComplete();

    /**
     * Receives 0 and the page count on load, then each progress update from page processing.
     */
    void notifyPageChanged(int curPage, int allPages);

    void showPage(Page page);

    Activity getHostActivity();

    void finishView();
}
