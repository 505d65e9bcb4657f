/*
 * Declares the capture-screen view contract, typed against CaptureView so that it pairs with that
 * presenter interface. It exposes toolbar, page list, crop, grid, ad, loading and toast controls.
 * Accessors such as getHostActivity, getContainer and getCropRect let a presenter read view state.
 * No call order is fixed here.
 */
package app.capture2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ellevik.scannerhd.scanner.data.cache.business.capture.CapturePageViewStatus;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.View2;

/**
 * 文档拍摄页视图接口
 */
public interface DocumentEditView extends View2<CaptureView> {
    void setDeleteEnabled(boolean enabled);

    void showLoading4();

    void setSaveEnabled(boolean enabled);

    void showCropDialog();

    View getAdView();

    void dismissAd();

    void startAd();

    void setShareEnabled(boolean enabled);

    void showSaveResult(String exportDir);

    void setExportEnabled(boolean enabled);

    void setProgressRatio(float progress);

    boolean isAdShowing();

    Rect getCropRect();

    void setLoadingVisible(boolean visible);

    void setIndicator(int index);

    /**
     * back, menu and otherVisible are independent flags, while title and all are ints, unlike
     * showTitle, which takes a String.
     */
    void updateToolbar(boolean back, boolean menu, boolean otherVisible, int title, int all);

    void hideAd();

    void showAd();

    void setShowBorder(boolean enabled);

    void setPageNumber(int pageNumber);

    void setPageTotal(int total);

    void setPageStatus(CapturePageViewStatus status);

    void setCropEnabled(boolean enabled);

    void setProgress(int type);

    boolean isLoading();

    void setMenuVisible(boolean visible);

    ViewGroup getContainer();

    Activity getHostActivity();

    void setScrollPosition(int dx);

    void showGrid();

    void setGridVisible(boolean enabled);

    void showToast(String info);

    void showEmpty();

    void showMessage(int position, String text);

    void showSaving();

    void showLabel(String labelText, int visibility);

    void setStatusColor(int color);

    void setBackEnabled(boolean enabled);

    void setFilterIndex(int index);

    void finishView();

    boolean isEditing();

    /**
     * Replaces the page strip in one call: image paths plus a status code, the total, the page
     * index, the current page and a page number, all supplied together.
     */
    void updatePages(List<String> bitmapPaths, int status, int total, int pageIndex, int currentPage, int pageNumber);

    void handleTouch(boolean reset, MotionEvent event);

    View getToolbar();

    void hideToolbar();

    void setRotationAngle(int angle);

    void setSelectedCount(int count);

    void showRetake();

    void setFlashEnabled(boolean enabled);

    void setMaxCount(int count);

    void showDocument(ProjectDocDetail document);

    boolean isSelectionMode();

    void setOcrEnabled(boolean enabled);

    /**
     * Sets flip and crop availability together, separately from setCropEnabled, which covers crop
     * alone.
     */
    void setButtonsEnabled(boolean flipEnable, boolean cropEnable);

    void refreshDocument(ProjectDocDetail document);

    void setSwipeEnabled(boolean enabled);

    void showTitle(String title);

    /**
     * Takes a full bitmap, a preview bitmap and the corner points as an array, unlike setPoints,
     * which takes a List.
     */
    void showCropPreview(Bitmap bitmap, Bitmap preview, Point[] points);

    void setLockEnabled(boolean enabled);

    void clearSelection();

    void setPageIndex(int position);

    void setCorners(Point[] cropPoints);

    void setRotateEnabled(boolean enabled);

    void setPoints(List<Point> points);

    void setToolbarState(boolean edit, boolean page, boolean open, boolean selected);

    void setProcessingVisible(boolean visible);

    /**
     * success and saving are separate flags passed along with the bitmap to show.
     */
    void showPreviewBitmap(boolean success, boolean saving, Bitmap bitmap);

    void refreshView();

    void setScanEnabled(boolean enabled);
}
