/*
 * Presenter contract the watermark view calls into: finishing, loading and counting pages,
 * renaming on export and reading the title.
 */
package app.watermark2;

import androidx.fragment.app.FragmentActivity;

import mvp.Presenter;

public interface WatermarkPresenter extends Presenter<WatermarkView> {

    void onFinishClick();

    void loadPages();

    int getPageCount();

    void exportFile(FragmentActivity activity, String docName);

    String getFileTitle();

}
