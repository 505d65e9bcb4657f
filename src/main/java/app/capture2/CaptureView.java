/*
 * Declares the capture-screen presenter contract, typed against DocumentEditView so the two
 * interfaces form a view and presenter pair. Its methods cover camera control (preview, focus,
 * zoom, flash, camera switch), capture and recognition modes, draft and page bookkeeping, guide
 * and tip display, and teardown. All ordering and state are left to the implementing class.
 */
package app.capture2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import camera.zoom.ZoomListener;
import mvp.Presenter;

/**
 * 文档拍摄页业务接口
 */
public interface CaptureView extends Presenter<DocumentEditView> {
    void copyText(String title);

    void bindActivity(Activity activity);

    /**
     * Receives the captured bytes with separate preview and image dimensions, a crop flag and the
     * capture mode; the meaning of the size array is left to the implementation.
     */
    void dealTakePictureData(boolean needsCrop, Context context, byte[] data, int previewWidth, int previewHeight,
                             int imageWidth, int imageHeight, int captureMode, int[] size);

    void stopTips();

    void showProgress();

    void checkStartOrStopAutoCapture();

    /**
     * zoomIn and zoomOut report through the supplied ZoomListener rather than through a return
     * value.
     */
    void zoomIn(ZoomListener listener);

    void resetFocusState();

    /**
     * Per-frame entry point carrying the raw frame bytes, their dimensions, an orientation and a
     * maxSize bound.
     */
    void onPreviewFrame(byte[] data, int width, int height, int orientation, int maxSize);

    void takePhoto();

    void releaseCamera();

    void finishCapture();

    void setFlashMode(int mode);

    void clickAlbumButton();

    boolean isAutoCapture();

    boolean isRecognizing();

    /**
     * releaseCamera, onDestroy and finishCapture are separate teardown entry points.
     * Their order is up to the implementation.
     */
    void loadActivityInfo();

    void checkUserGuideView();

    /**
     * Takes the maximum zoom as an int, while getMaxZoom returns a double, so callers convert
     * between the two.
     */
    void setZoom(int maxZoom);

    boolean checkRingerMode(Context context);

    void switchFlash(Context context, int isVisible);

    void switchAutoManualCapture(int type, boolean updateIndicator);

    void exitCapture();

    void clickPictureSetButton();

    Bitmap getPreviewBitmap();

    void setScanVoice(int type);

    boolean isOutsideEntry();

    void switchCamera();

    boolean isFilterable();

    void setRotation(int rotation);

    int getCaptureMode();

    void adjustmentSurfaceViewLayout(Point pictureResolution, Point rootViewResolution);

    void clearDraft();

    void resetScanResult();

    int getCurrentIndex();

    boolean isRemainingCountZero();

    int getPageIndex();

    void setProgress(int pageIndex);

    void setRingerMode(boolean ringerMode);

    void showStatus(int code, String message);

    void startPreview();

    String getProjectId();

    void showError(String text);

    void stopPreview();

    int getPreEditPageCount();

    void restartPreview();

    void showDialog();

    boolean isRecognitionMode();

    void showCaptureDone();

    void zoomOut(ZoomListener listener);

    void dismissDialog();

    void showGuide();

    void hideGuide();

    void toggleCrop();

    void showResult(String result, String message);

    boolean isFocusPending();

    void showText(String result);

    void unregisterRingModeReceiver();

    int getMaxCountLeft();

    void loadDraft();

    void onCaptureDone();

    void hideTips();

    int getSingleBatchMode();

    /**
     * Receives the raw MotionEvent unprocessed; gesture interpretation lives in the
     * implementation.
     */
    void onTouch(MotionEvent event);

    void updateUi();

    int getEntryType();

    boolean isAutoCrop();

    void openActivityEntrance();

    void cancel2();

    void switchSingleBatchMode(int type);

    void resume();

    void onDestroy();

    double getMaxZoom();

    void showPage(Page page);

    void clearResults();

    boolean isIdCardShown();

    void showPreview();

    void onBackPressed();
}
