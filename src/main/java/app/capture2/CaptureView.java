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
    /**
     * Presenter of the document capture page. It is paired with DocumentEditView, which in turn
     * names this interface as its presenter type.
     */
    void setTitle(String title);

    void bindActivity(Activity activity);

    /**
     * The frame is passed as a raw byte buffer with its own width and height, separate from the
     * preview size and rotation.
     */
    void processPreviewFrame(boolean single, Context context, byte[] data, int width, int height,
                             int previewWidth, int previewHeight, int rotation, int[] corners);

    void showTips();

    void showProgress();

    void hideLoading();

    /**
     * A listener registered here is detached again through removeZoomListener.
     */
    void setZoomListener(ZoomListener listener);

    void updateFlash();

    void onPreviewFrame(byte[] data, int width, int height, int orientation, int maxSize);

    void takePhoto();

    void releaseView();

    void finishCapture();

    void setFlashMode(int mode);

    void updateToolbar();

    boolean isAutoCrop();

    boolean isRecognizing();

    /**
     * release, releaseView, close, destroy and finishCapture are separate teardown entry points.
     * Their order is up to the implementation.
     */
    void release();

    void close();

    void setZoomMax(int maxZoom);

    boolean checkPermission(Context context);

    void openPage(Context context, int pageIndex);

    void updatePageState(int index, boolean selected);

    void cancelCapture();

    void flipCamera();

    Bitmap getPreviewBitmap();

    void updateCaptureCount(int count);

    boolean isScanEnabled();

    void switchMode();

    boolean isScanningLayoutVisible();

    void setRotation(int rotation);

    /**
     * Preview orientation is queried separately from getRotation and setRotation.
     */
    int getPreviewOrientation();

    void updateEdge(Point start, Point end);

    void resetCapture();

    void refreshCaptureEnv();

    int getCurrentIndex();

    boolean isFlashOn();

    int getRotation();

    void setIndex(int pageIndex);

    void setAutoCrop(boolean autoCrop);

    void showMessage(int code, String message);

    void startPreview();

    String getPagePath();

    void showCurrentPage(String text);

    void stopPreview();

    int getCount();

    void restartPreview();

    void showSettingDialog();

    boolean isSinglePageMode();

    void initCamera();

    void removeZoomListener(ZoomListener listener);

    void dismissAreaSelectDialog();

    void showCompatibleMessage();

    void dismissProgress();

    void showManualCropView();

    void showSaveDialog(String result, String message);

    boolean isFrontCamera();

    void showText(String result);

    void disableSound();

    int getMode();

    void dismissLayoutCard();

    void takeCroppedPhoto();

    void resetTip();

    int getCameraId();

    void handleTouchEvent(MotionEvent event);

    void updateUi();

    int getPreviewWidth();

    boolean isCapturing();

    void rotate();

    void pauseCapture();

    void showFrameLayout(int type);

    void resumeCapture();

    void destroy();

    double getScale();

    void showPage(Page page);

    void refreshPages();

    boolean isCaptureEnabled();

    void showFilter();
}
