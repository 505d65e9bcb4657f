/*
 * Wraps the legacy android.hardware.Camera in a process-wide singleton. It opens the camera,
 * builds a CameraConfiguration that holds the preview resolution, framing rect, preview format and
 * the flash and focus handling, and exposes preview, capture, zoom and flash controls. Preview
 * frames pass through one reused byte buffer: the camera fills it, the preview callback posts a
 * message to a background HandlerThread, and that thread's handler gives the buffer to the
 * FrameListener and then queues it back to the camera, either at once or after a delay. The
 * expected order is openCamera, setPreviewDisplay, requestPreviewFrames, startPreview, then
 * stopPreview and release. The zoom methods depend on mMaxZoom and mZoomStep, which only
 * getMaxZoom computes.
 */
package camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.gson.GsonUtils;
import app.settings2.AppSettings;
import camera.zoom.CameraStateListener;
import camera.zoom.FrameListener;
import camera.zoom.ZoomListener;
import image.crop.CropLuminanceSource;
import logging.Logger;

import java.util.List;

/**
 * 对Camera进行管理，配置
 */

public class CameraManager {

    /**
     * Created lazily by getInstance and reset to null by release, so the next getInstance after a
     * release builds a fresh manager with no camera open.
     */
    private static CameraManager instance = null;

    /**
     * Runs on the "processThread" looper. It is created once by initThreadHandler and its looper
     * is quit in release.
     */
    private Handler mProcessHandler;
    /**
     * The only buffer handed to the camera, sized for one NV21 frame. The same array is filled by
     * the camera and passed to the listener, so the listener must finish reading before the buffer
     * is queued back.
     */
    private byte[] mPreviewBuffer;
    private Camera mCamera;
    private CameraConfiguration mCameraConfigurationManager;
    private FrameListener mPreviewListener;
    /**
     * Milliseconds to wait before returning the buffer to the camera; 0 returns it immediately.
     * The camera has no other buffer to fill, so this delay spaces out the frames it delivers.
     */
    private long mBufferDelay;
    //最大放大比例
    private double mMaxZoom, mZoomStep;
    /**
     * The last scale factor seen by calculateZoomSteps, so each pinch update is measured against
     * the previous one. resetZoom sets it back to 1.
     */
    private float mZoomFactor = 1.0f;

    /**
     * 获取后置相机信息
     */
    private Camera.CameraInfo findBackCameraInfo() {
        // Checks camera ids in order and returns the info of the first back-facing one. It returns
        // null when there is no back camera, because backCameraInfo is never assigned.
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo backCameraInfo = null;
        for (int i = 0; i < numCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Logger.debug("Camera found");
                return cameraInfo;
            }
        }
        return backCameraInfo;
    }

    /**
     * 获取单例
     */
    public static CameraManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据缩放因子计算缩放步数
     */
    private int calculateZoomSteps(float scaleFactor) {

        // A factor of exactly 1 means no pinch change, so it returns 0 and leaves mZoomFactor
        // untouched.
        if (scaleFactor == 1) {
            return 0;
        } else {

            final float scaleDifference;
            // The difference is measured against the stored factor. With mZoomFactor 1.0, a factor
            // of 1.4 and mMaxZoom 37.5, the difference is 0.4 and the result is (int)(0.4 / 2 *
            // 37.5) = 7. A following 1.6 gives 0.2, which yields 3. A step back from 1.6 to 1.4
            // gives -0.2, which yields -3; the cast truncates toward zero.
            if (scaleFactor > 1) {
                scaleDifference = scaleFactor - mZoomFactor;
            } else {
                scaleDifference = mZoomFactor - scaleFactor;
            }

            // Stored so that the next call measures only the increment since this one.
            mZoomFactor = scaleFactor;

            Logger.debug("getStepZoom getScaleFactor == " + scaleDifference + ";mMaxZoom == " + mMaxZoom + "(int) (scaleDiff/2 * mMaxZoom) == " + (int) (scaleDifference / 2 * mMaxZoom));
            return (int) (scaleDifference / 2 * mMaxZoom);
        }
    }

    /**
     * 初始化解码区域
     */
    private void initFramingRect() {
        // The square side is 90% of the smaller of ScreenUtils.getScreenHeight() and ScreenUtils.getScreenWidth(). The rect runs from (240,
        // 240) to (length, length).
        int length = (int) Math.min(ScreenUtils.getScreenHeight() * 0.9, ScreenUtils.getScreenWidth() * 0.9);
        // This only takes effect when a configuration exists, which is why openCamera calls it
        // last. On a 1080x2340 screen, length is min(2106, 972) = 972, so the rect runs from (240,
        // 240) to (972, 972).
        setFramingRect(240, 240, length, length);
    }

    /**
     * 初始化线程Handler，处理预览数据回调
     */
    private void initThreadHandler() {
        // Keeps a single processing thread; later calls to requestPreviewFrames reuse the existing
        // handler.
        if (mProcessHandler != null) {
            Logger.debug("initThreadHandler:mProcessHandler is not null!");
            return;
        }
        HandlerThread thread = new HandlerThread("processThread");
        thread.start(); // created the thread that is used for processing the image.
        //处理图像的线程
        mProcessHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With no listener the frame is skipped but the buffer is still requeued below, so
                // the preview keeps running. The two early returns inside this block skip the
                // requeue, and no further frames arrive until requestPreviewFrames adds a buffer
                // again.
                if (mPreviewListener != null) {
                    if (mCameraConfigurationManager == null) {
                        Logger.error("initThreadHandler->handleMessage: mCameraConfigurationManager is not null!");
                        return;
                    }
                    //得到预览大小
                    Point point = mCameraConfigurationManager
                            .getPreviewResolution();
                    if (point == null) {
                        Logger.error("initThreadHandler->handleMessage: point is not null!");
                        return;
                    }

                    //回调
                    mPreviewListener.onFrame(mPreviewBuffer, point.x, point.y);
                }

                if (mCamera == null) {
                    Logger.debug("setPreviewCallbackWithBuffer mCamera is null>error!");
                    return;
                }

                // The camera only delivers a frame once this buffer is queued back, so this step
                // decides when the next frame can arrive.
                if (mBufferDelay == 0) {
                    try {
                        if (mCamera != null)
                            mCamera.addCallbackBuffer(mPreviewBuffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Runs on this same handler thread. removeCallbacksAndMessages(null) in
                    // requestPreviewFrames and clearPreviewListener cancels a requeue that is
                    // still pending.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again because closeCamera may have nulled the camera
                                // during the delay.
                                if (mCamera != null)
                                    mCamera.addCallbackBuffer(mPreviewBuffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, mBufferDelay);
                }
            }

        };
    }

    /**
     * Converts a pinch factor into zoom steps, adds them to the current zoom and caps the result
     * at the camera's maximum. Until getMaxZoom has run, mMaxZoom is 0, the step count is 0 and
     * nothing changes. With mMaxZoom 37.5 and a camera maximum of 30, the check currentZoom <
     * mMaxZoom always passes.
     */
    public void scaleZoomIn(ZoomListener zoomListener, float scaleFactor) {
        if (mCamera != null && scaleFactor != 1) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (!parameters.isZoomSupported()) {
                    return;
                }
                int currentZoom = parameters.getZoom();

                int stepZoom = calculateZoomSteps(scaleFactor);

                int newZoom = Math.min(currentZoom + stepZoom, parameters.getMaxZoom());
                Logger.debug("scaleZoomOut getScaleFactor == " + newZoom);
                // Equal values happen when the step rounds to 0 or when the zoom is already at the
                // cap.
                if (currentZoom == newZoom) {
                    //不需要更改
                    return;
                }
                // Only the current level is compared with mMaxZoom; newZoom is capped at the
                // camera's maximum above, and any exception from setParameters is caught below.
                if (currentZoom < mMaxZoom) {
                    parameters.setZoom(newZoom);
                    mCamera.setParameters(parameters);

                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(currentZoom, newZoom);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置解码区域
     *
     * @param first_ceil_x  解码区域的第一个点的x坐标
     * @param first_ceil_y  解码区域的第一个点的y坐标
     * @param second_ceil_x 解码区域对角点的x坐标
     * @param second_ceil_y 解码区域对角点的y坐标
     */
    public void setFramingRect(int first_ceil_x, int first_ceil_y, int second_ceil_x, int second_ceil_y) {
        // Requires openCamera to have created the configuration first; otherwise the call is
        // logged and ignored.
        if (mCameraConfigurationManager == null) {
            Logger.debug("getFramingRect:mCameraConfigurationManager is null>error!");
            return;
        }
        mCameraConfigurationManager.setFrameDimensions(first_ceil_x, first_ceil_y, second_ceil_x, second_ceil_y);
    }

    /**
     * 配置预览数据回调
     */
    public void requestPreviewFrames(FrameListener previewListener, long delay) {
        Logger.log("CameraManager", "setPreviewCallbackWithBuffer");
        if (mCamera == null) {
            Logger.debug("setPreviewCallbackWithBuffer mCamera is null>error!");
            return;
        }
        if (mCameraConfigurationManager == null) {
            Logger.debug("setPreviewCallbackWithBuffer mCameraConfigurationManager is null>error!");
            return;
        }
        // Set before the handler exists so that the handler always reads the latest listener and
        // delay.
        mPreviewListener = previewListener;
        mBufferDelay = delay;

        if (mProcessHandler != null) {
            // Drops frame messages and delayed requeues left over from an earlier request, so the
            // old buffer is not queued alongside the new one.
            mProcessHandler.removeCallbacksAndMessages(null);
        }

        Point mPoint = mCameraConfigurationManager.getPreviewResolution();
        if (mPoint == null) {
            Logger.debug("setPreviewCallbackWithBuffer:bestSizePoint is null>error!");
            return;
        }
        int width = mPoint.x;
        int height = mPoint.y;

        initThreadHandler();

        // Despite its name, this holds bits per pixel, which is 12 for NV21. A 1920x1080 preview
        // therefore gets 1920 * 1080 * 12 / 8 = 3,110,400 bytes.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        mPreviewBuffer = new byte[width * height * bytesPerPixel / 8];
        // The buffer is queued before the callback is installed because the camera only delivers
        // frames into buffers that have been queued.
        mCamera.addCallbackBuffer(mPreviewBuffer);
        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The data argument is not used; the handler reads mPreviewBuffer, which is the
                // only queued buffer.
                mProcessHandler.sendEmptyMessage(0x01);
            }
        });
    }

    /**
     * There is no null check here; if no camera is open, the resulting exception is caught and
     * logged.
     */
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        try {
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
    }

    public void startPreview() {
        Logger.log("CameraManager", "startPreview");
        if (mCamera == null) {
            Logger.debug("startPreview mCamera is null>error!");
            return;
        }
        try {
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
    }

    /**
     * 停止Camera预览
     */
    public void stopPreview() {
        Logger.log("CameraManager", "stopPreview");
        if (mCamera == null) {
            Logger.debug("stopPreview mCamera is null>error!");
            return;
        }
        try {
            // The frame callback is cleared before stopping, so no further frames post messages to
            // the processing thread.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
    }

    /**
     * The camera callback is left in place. Frames still post messages, but the handler skips the
     * listener and only requeues the buffer.
     */
    public void clearPreviewListener() {
        mPreviewListener = null;
        if (mProcessHandler != null) {
            mProcessHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets the shutter sound first. The back-camera lookup only logs whether the sound can be
     * disabled and does not affect the capture.
     */
    public void takePicture(boolean isOpenShutter, Camera.PictureCallback pictureCallback) {
        Logger.log("CameraManager", "takePicture");
        if (mCamera == null) {
            Logger.debug("takePicture mCamera is null>error!");
            return;
        }
        try {
            mCamera.enableShutterSound(isOpenShutter);
            Camera.CameraInfo cameraInfo = findBackCameraInfo();
            if (cameraInfo != null) {
                Logger.debug("takePicture canDisableShutterSound=" + cameraInfo.canDisableShutterSound);
            } else {
                Logger.warn("takePicture info is null>warn!");
            }
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }

        try {
            // An empty shutter callback is passed only when isOpenShutter is true. No raw callback
            // is given, and the JPEG result goes to pictureCallback.
            mCamera.takePicture(isOpenShutter ? new Camera.ShutterCallback() {
                @Override
                public void onShutter() {

                }
            } : null, null, pictureCallback);
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
    }

    /**
     * The argument is in hundredths and is reduced by integer division, so 1250 becomes level 12.
     * Before getMaxZoom has run, the bound is 0 and no value passes.
     */
    public void setZoom(int zoom) {
        if (mCamera == null) {
            return;
        }
        try {

            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }

            if (zoom >= 0 && zoom / 100 < mMaxZoom + mZoomStep) {
                parameters.setZoom(zoom / 100);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩小相机焦距
     *
     * @param zoomListener 放大或缩小完成回调接口
     */
    public void zoomOut(ZoomListener zoomListener) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            int currentZoom = parameters.getZoom();
            // The step is truncated and the result is clamped to 0. With mZoomStep 3.75 and a
            // current zoom of 2, the value becomes -1 and then 0. The listener is still notified
            // when the zoom was already 0.
            int newZoom = (int) (currentZoom - mZoomStep);
            if (newZoom < 0) {
                newZoom = 0;
            }

            if (newZoom >= 0) {
                parameters.setZoom(newZoom);
                mCamera.setParameters(parameters);

                if (zoomListener != null) {
                    zoomListener.onZoomChanged(currentZoom, newZoom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 放大相机焦距
     *
     * @param zoomListener 放大或缩小完成回调接口
     */
    public void zoomIn(ZoomListener zoomListener) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            int currentZoom = parameters.getZoom();

            // With a camera maximum of 30 and mZoomStep 3.75, a current zoom of 28 gives min(31,
            // 30) = 30. At the cap, 30 is applied again and the listener still fires with 30 and
            // 30.
            int newZoom = (int) (currentZoom + mZoomStep);
            newZoom = Math.min(newZoom, parameters.getMaxZoom());
            if (newZoom < mMaxZoom + mZoomStep) {

                parameters.setZoom(newZoom);
                mCamera.setParameters(parameters);
                if (zoomListener != null) {
                    zoomListener.onZoomChanged(currentZoom, newZoom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts the image on the preview to a luminance source for another library to decode.
     *
     * @return The luminance source of the preview data.
     */
    public CropLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Returns null before openCamera. The framing rect is read here but used only in the
        // yuv420p branch.
        if (mCameraConfigurationManager == null) {
            return null;
        }
        Rect rect = mCameraConfigurationManager.getFramingRectInPreview();
        int format = mCameraConfigurationManager.getPreviewFormat();
        String formatString = mCameraConfigurationManager.getPreviewFormatString();
        switch (format) {
            case ImageFormat.NV16:
            case ImageFormat.NV21:
                // NV16 and NV21 ignore the framing rect and pass a fixed 100-pixel offset. For
                // 1920x1080 the arguments are 100, 100, 1820 and 980.
                return new CropLuminanceSource(data, width, height, 100, 100,
                        width - 100, height - 100);
            default:
                if ("yuv420p".equals(formatString)) {
                    return new CropLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height());
                }
        }
        // Reached for every format other than NV16 or NV21 whose format string is not "yuv420p".
        throw new IllegalArgumentException("Unsupported picture format: " +
                format + '/' + formatString);
    }

    /**
     * 关闭Camera
     */
    public void closeCamera() {
        Logger.log("CameraManager", "closeCamera");
        // mCamera is nulled after release so that openCamera opens a new one. The processing
        // thread keeps running until release.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 关闭闪光灯
     */
    public void flashOff(Context ctx) {
        Logger.log("CameraManager", "flashOff");
        if (mCameraConfigurationManager == null) {
            Logger.debug("flashOff mCameraConfigurationManager is null>error!");
            return;
        }
        // Passes mCamera as it is, which is null after closeCamera.
        mCameraConfigurationManager.turnOffFlash(ctx, mCamera);
    }

    /**
     * 开启闪光灯
     */
    public void flashOn(Context ctx) {
        Logger.log("CameraManager", "flashOn");
        if (mCameraConfigurationManager == null) {
            Logger.debug("flashOn mCameraConfigurationManager is null>error!");
            return;
        }
        mCameraConfigurationManager.turnOnFlash(ctx, mCamera);
    }

    /**
     * 屏幕点击对焦
     *
     * @param autoFocus   是否自动聚焦
     * @param viewWidth   预览View宽度
     * @param viewHeight  预览View高度
     * @param focusResult 对焦结果回调，通过该方法传递给调用者
     */
    public boolean requestAutoFocus(boolean autoFocus, int viewWidth, int viewHeight, CameraStateListener focusResult) {
        // Returns true when the request was handed on, not when focus succeeded; the outcome
        // arrives through focusResult.
        if (mCameraConfigurationManager != null) {
            mCameraConfigurationManager.startFocusByTouch(autoFocus, viewWidth, viewHeight, focusResult);
            return true;
        }
        return false;
    }

    /**
     * 获取扫描框的识别区域
     */
    public Rect getFramingRect() {
        if (mCameraConfigurationManager == null) {
            Logger.debug("getFramingRect:mCameraConfigurationManager is null>error!");
            return null;
        }
        return mCameraConfigurationManager.getFramingRect();
    }

    /**
     * 获取Camera的最佳分辨率
     */
    public Point getPreviewResolution() {
        if (mCameraConfigurationManager == null) {
            Logger.debug("getPreviewResolution mCameraConfigurationManager is null>error!");
            return null;
        }
        return mCameraConfigurationManager.getPreviewResolution();
    }

    /**
     * 获取拍照的分辨率
     */
    public Point getTakePictureResolution() {
        if (mCameraConfigurationManager == null) {
            Logger.debug("getTakePicutreResolution mCameraConfigurationManager is null>error!");
            return null;
        }
        return mCameraConfigurationManager.getQualityPoint();
    }

    public double getMaxZoom() {
        // Returns -1 without a camera and leaves mMaxZoom and mZoomStep unchanged.
        if (mCamera == null) {
            return -1;
        }
        try {
            // Example: a max zoom of 30 with a last ratio of 400 gives 400 / 100 = 4, so 30 / 4 =
            // 7.5, times 5 is 37.5, and mZoomStep is 3.75. The ratio is divided as an int, so 450
            // also gives 4. With empty ratios or an exception, the earlier values are kept and
            // returned.
            Camera.Parameters mParameter = mCamera.getParameters();

            List<Integer> mZoomRatios = mParameter.getZoomRatios();
            int maxZoom = mParameter.getMaxZoom();
            if (CollectionUtils.isNotEmpty(mZoomRatios)) {
                mMaxZoom = (double) maxZoom / (double) (mZoomRatios.get(mZoomRatios.size() - 1) / 100);
                mMaxZoom = mMaxZoom * 5;
                mZoomStep = mMaxZoom / 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMaxZoom;
    }

    public boolean isBeepEnabled() {
        if (mCameraConfigurationManager == null) {
            return false;
        }
        return mCameraConfigurationManager.shouldPlayBeep();
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        Logger.log("CameraManager", "openCamera");
        // A failed open is logged and leaves mCamera null. The configuration below is then
        // initialised with that null camera.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }

        // 初始化CameraConfiguration
        if (mCameraConfigurationManager == null) {
            // Created only once; reopening after closeCamera reuses the existing configuration,
            // and only release discards it.
            mCameraConfigurationManager = new CameraConfiguration();
            mCameraConfigurationManager.initFromCameraParameters(mCamera);
        }
        if (mCamera != null) {
            // Rotates the preview by 90 degrees for portrait display before the configuration
            // applies its parameters.
            mCamera.setDisplayOrientation(90);
            mCameraConfigurationManager.setDesiredCameraParameters(mCamera);
        }

        initFramingRect();
    }

    /**
     * 根据质量设置分辨率
     */
    public void setPreviewSize(int previewSize) {
        // Parses a JSON list of 4:3 points from settings and lets CameraConfiguration pick one for
        // the requested quality. The configuration is used without a null check, so openCamera
        // must run first.
        String bestFitList = AppSettings.getSupport4To3PointList();
        List<Point> point4To3 = GsonUtils.getOrdinaryGson().fromJson(bestFitList, new TypeToken<List<Point>>() {
        }.getType());
        Point point = CameraConfiguration.choosePointByScanQuality(point4To3, previewSize);
        mCameraConfigurationManager.setQualityPoint(point);
    }

    /**
     * 释放相机相关
     */
    public void release() {
        Logger.log("CameraManager", "release");

        //图像回调置空
        clearPreviewListener();
        if (mCameraConfigurationManager != null)
            mCameraConfigurationManager.release();

        closeCamera();

        if (mProcessHandler != null) {
            // Quitting the looper ends processThread; a later requestPreviewFrames creates a new
            // thread.
            mProcessHandler.getLooper().quit();
            mProcessHandler = null;
        }

        mCameraConfigurationManager = null;
        instance = null;
    }

    public void resetZoom() {
        // Call this at the start of each pinch gesture so that calculateZoomSteps measures from a
        // factor of 1.
        mZoomFactor = 1.0f;
    }

    /**
     * 根据缩放因子缩小焦距
     */
    public void scaleZoomOut(ZoomListener zoomListener, float scaleFactor) {
        if (mCamera != null && scaleFactor != 1) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (!parameters.isZoomSupported()) {
                    return;
                }
                int currentZoom = parameters.getZoom();

                // For factors below 1 the difference is the old factor minus the new one. Going
                // from 1.0 to 0.8 with mMaxZoom 37.5 gives (int)(0.2 / 2 * 37.5) = 3, so a zoom of
                // 10 becomes 7.
                int stepZoom = calculateZoomSteps(scaleFactor);

                int newZoom = currentZoom - stepZoom;
                // A result below 0 is rejected rather than clamped, and there is no upper cap
                // here.
                if (currentZoom != newZoom && newZoom >= 0) {
                    parameters.setZoom(newZoom);
                    mCamera.setParameters(parameters);
                    // The listener fires only when the change above was applied.
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(currentZoom, newZoom);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Single-method callback that reports whether a focus attempt succeeded.
     */
    public interface FocusCallback {
        /**
         * 对焦完成回调
         */
        void onFocusResult(boolean success);
    }

}
