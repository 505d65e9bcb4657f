/*
 * Operations the crop screen calls on its presenter: looking up the document, its title, ids and
 * indexes, checking editability, listing pages, showing detected edges, ending a drag, rotating,
 * saving and cancelling. LanleFenPresenter implements it and answers through CropListView.
 */
package app.lanlefen;

import android.content.Context;
import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import mvp.Presenter;

public interface LanleFenView extends Presenter<CropListView> {
    boolean checkPageEditable(Page page);

    void openPageDetail(int selectedPos, Context context);

    String getProjectId();

    int getDocIndex();

    void batchCropPages(boolean ifSingleCrop);

    void onStart();

    void onPositionChanged(int position);

    void saveAndConfirm(Context context, int selectedPosition);

    String getDocTitle();

    /**
     * In LanleFenPresenter, an index with no cached document returns null and also closes the
     * screen.
     */
    ProjectDocDetail getDocDetail(int docIndex);

    void onDragFinished(int position, Page page, Point[] points);

    /**
     * mIsFullImgCrop is the page's current full-image state, which LanleFenPresenter inverts on
     * each call.
     */
    void onDetectClick(int selectedPosition, Page page, boolean mIsFullImgCrop);

    void rotatePage(int selectedPosition, Page page);

    int getTabIndex();

    int getDocType();

    void reloadPages();

    void setPageId(Page curPage);

    void onCancelClick();
}
