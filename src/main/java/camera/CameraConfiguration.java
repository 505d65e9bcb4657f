/*
 * Holds the state for driving a legacy android.hardware.Camera while scanning.
 * initFromCameraParameters must run first: it reads the camera's parameters and the screen size,
 * then picks a picture size, a quality-based picture point and a preview size, which
 * setDesiredCameraParameters later writes back to the camera. Picture sizes are filtered to near
 * 4:3 above a pixel floor, one is chosen by available memory, and preset size lists are appended
 * by its pixel count; the list and a default quality type are persisted in AppSettings. The scan
 * framing rectangle is centred from screen size and min/max bounds, cached, and mapped into
 * preview coordinates. Touch focus runs autofocus with a 3-second timeout and reports through a
 * CameraStateListener.
 */
package camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ScreenUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.ScannerConstants;

import account.UserConfigPrefs;
import analytics.storage.Analytics;
import app.channel.ChannelUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.gson.GsonUtils;
import app.settings2.AppSettings;
import camera.zoom.CameraStateListener;
import logging.Logger;
import util.MemoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机配置
 */
public class CameraConfiguration {

    /**
     * Set by initFromCameraParameters and cleared by release; startFocusByTouch reads camera, so
     * focusing after release reports false to its listener.
     */
    Camera camera;
    Camera.Parameters cameraParameters;
    /**
     * 二维码扫描框，在手机屏幕上的尺寸，像素值
     */
    private int minWidth = 240;
    private int minHeight = 240;
    private int maxWidth = 360;
    private int maxHeight = 360;
    /**
     * 框出来的区域。
     */
    private Rect framingRect;
    /**
     * Lazily derived from framingRect by getFramingRectInPreview; setFrameDimensions drops both
     * caches together.
     */
    private Rect framingRectInPreview;
    /**
     * 屏幕分辨率
     */
    private Point screenResolution;
    /**
     * 图片分辨率
     */
    private Point pictureResolution;
    /**
     * Picture size chosen from the stored scan quality type in choosePictureSize; setQualityPoint
     * can replace it afterwards.
     */
    private Point qualityPoint;
    /**
     * 预览分辨率
     */
    private Point previewResolution;
    private int previewFormat;
    /**
     * The raw "preview-format" parameter string, read alongside the numeric previewFormat at init.
     */
    private String previewFormatString;
    /**
     * When true, a finished autofocus switches back to continuous-picture focus with no focus
     * areas before the listener is told.
     */
    private boolean continuousFocus = false;

    /**
     * Only drops the references; the cached rectangles and resolutions are kept, and the camera
     * itself is not released here.
     */
    public void release() {
        camera = null;
        cameraParameters = null;
    }

    /**
     * @return 适合的预览尺寸
     */
    private Point findPreviewSize(Camera.Parameters parameters, Point smallestDimension) {
        // Sorts the supported sizes by area, largest first, then returns the first with
        // height/width exactly 0.75, else the largest. Example: 1920x1080, 1280x960, 640x480 gives
        // 0.5625 for the first, then 0.75 for 1280x960, so (1280,960) is returned.
        List<Camera.Size> supportedsizelist = parameters.getSupportedPreviewSizes();
        Collections.sort(supportedsizelist, new SizeAreaComparator());
        Camera.Size largest = supportedsizelist.get(0);
        for (Camera.Size size : supportedsizelist) {
            double short_div_long = (size.height * 1.0) / size.width;
            if (short_div_long == 0.75) {
                return new Point(size.width, size.height);
            }
        }
        return new Point(largest.width, largest.height);
    }

    public Point getPreviewResolution() {
        return previewResolution;
    }

    /*获取到框出来的区域。*/
    public Rect getFramingRect() {
        // Screen size is read on every call but used only when nothing is cached. Each side is
        // clamped into its [min, max] bound, then the frame is centred. Example: screen 1080x2340
        // with the defaults gives 360x360, left (1080-360)/2=360, top (2340-360)/2=990, so
        // Rect(360,990,720,1350).
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        if (framingRect == null) {
            // Limit scan area size
            int frameWidth;
            int frameHeight;
            if (width < minWidth) {
                frameWidth = minWidth;
            } else if (width <= maxWidth) {
                frameWidth = width;
            } else {
                frameWidth = maxWidth;
            }
            if (height < minHeight) {
                frameHeight = minHeight;
            } else if (height <= maxHeight) {
                frameHeight = height;
            } else {
                frameHeight = maxHeight;
            }
            int leftOffset = (width - frameWidth) / 2;
            int topOffset = (height - frameHeight) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight);
            Log.d("CameraConfiguration", "Calculated framing rect: " + framingRect);
        }
        return framingRect;
    }

    /**
     * Requires initFromCameraParameters to have run, so previewResolution and screenResolution are
     * set. The preview is landscape against a portrait screen, so screen x scales by preview y and
     * screen y by preview x.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = new Rect(getFramingRect());
            Point cameraResolution = previewResolution;
            Point screenResolution = this.screenResolution;
            // Example: preview 1280x960, screen 1080x2340 and left 360 gives 360*960/1080=320; top
            // 990 gives 990*1280/2340=541 after integer truncation.
            framingRect.left = framingRect.left * cameraResolution.y / screenResolution.x;
            framingRect.right = framingRect.right * cameraResolution.y / screenResolution.x;
            framingRect.top = framingRect.top * cameraResolution.x / screenResolution.y;
            framingRect.bottom = framingRect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = framingRect;
        }
        return framingRectInPreview;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public String getPreviewFormatString() {
        return previewFormatString;
    }

    public Point getQualityPoint() {
        return qualityPoint;
    }

    /**
     * 初始化相机参数
     */
    public void initFromCameraParameters(Camera camera) {
        // A null camera returns early and leaves all previously computed state unchanged.
        if (camera == null) {
            Logger.warn("initCameraParameters camera is null>error!");
            return;
        }
        this.camera = camera;
        this.cameraParameters = camera.getParameters();
        Point theScreenResolution = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        screenResolution = theScreenResolution;
        // Besides returning the largest candidate, choosePictureSize sets qualityPoint and may
        // write to AppSettings; it returns null when no picture sizes are supported.
        pictureResolution = choosePictureSize(cameraParameters);
        previewResolution = findPreviewSize(cameraParameters, screenResolution);

        previewFormat = cameraParameters.getPreviewFormat();
        previewFormatString = cameraParameters.get("preview-format");
    }

    /**
     * Beeps only when the scan-voice preference is 0 and the ringer mode is 2
     * (AudioManager.RINGER_MODE_NORMAL); silent and vibrate modes both suppress it.
     */
    public boolean shouldPlayBeep() {
        boolean playSound = false;
        int scanvoice = UserConfigPrefs.getScanVoice();
        if (scanvoice == 0) {
            AudioManager audioService = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int ringMode = audioService.getRingerMode();
            if (ringMode == 2) {
                playSound = true;
            }
        }
        return playSound;
    }

    /**
     * Applies the mode only on devices reporting FEATURE_CAMERA_FLASH, using freshly read
     * parameters. Every exception is logged and swallowed, so callers never learn whether the mode
     * took effect.
     */
    private void setFlashMode(Context context, Camera theCamera, String mode) {
        try {
            boolean isHasFlash = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (isHasFlash) {
                FlashHelper.prepare();
                Camera.Parameters parameters = theCamera.getParameters();
                /**
                 * FLASH_MODE_AUTO 自动闪光
                 * FLASH_MODE_OFF 关闭闪光灯
                 * FLASH_MODE_ON 开启闪光灯
                 * FLASH_MODE_RED_EYE
                 * FLASH_MODE_TORCH 手电筒
                 */
                parameters.setFlashMode(mode);
                theCamera.setParameters(parameters);
            } else {
                Logger.warn("setFlashMode can not support flash");
            }

        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
    }

    public void setQualityPoint(Point qualityPoint) {
        this.qualityPoint = qualityPoint;
    }

    public void setDesiredCameraParameters(Camera theCamera) {
        if (theCamera == null) {
            Logger.warn("setCameraParameters camera is null>error!");
            return;
        }
        // Reads fresh parameters from the camera instead of the cached cameraParameters. A failure
        // to apply them is only printed, not thrown.
        Camera.Parameters parameters = theCamera.getParameters();
        if (previewResolution != null) {
            parameters.setPreviewSize(previewResolution.x, previewResolution.y);
        }
        if (qualityPoint != null) {
            parameters.setPictureSize(pictureResolution.x, pictureResolution.y);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        try {
            theCamera.setParameters(parameters);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 关闭闪光
     */
    public void turnOffFlash(Context context, Camera theCamera) {
        setFlashMode(context, theCamera, Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * 开启闪光
     */
    public void turnOnFlash(Context context, Camera theCamera) {
        setFlashMode(context, theCamera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Cancels any running autofocus first. Without touch it clears the focus areas. With touch,
     * and only if the device supports focus areas, it sets one area of weight 800 around the
     * point. It then forces FOCUS_MODE_AUTO and starts autoFocus. The listener hears the result
     * from the callback, from the timeout, or false on any failure.
     */
    public void startFocusByTouch(boolean touch, int x, int y, CameraStateListener cameraFocus) {
        Camera currentCamera = camera;
        if (currentCamera == null) {
            Logger.warn("startFocusByTouch:mCamera is null>error!");
            if (cameraFocus != null) {
                cameraFocus.onStateChanged(false);
            }
            return;
        }
        // 每次聚焦之前，先取消聚焦。
        try {
            currentCamera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new main-looper Handler per call, so removeCallbacksAndMessages(null) only cancels
        // this call's pending timeout.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (touch == false) {
                parameters.setFocusAreas(null);
            } else {
                if (parameters.getMaxNumFocusAreas() > 0) {

                    try {
                        camera.cancelAutoFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Rect focusRect = buildFocusRect(x, y, parameters.getPreviewSize(), 1.0f);
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusRect, 800));
                    parameters.setFocusAreas(focusAreas);
                }
            }
            String focusMode = parameters.getFocusMode();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If autofocus has not called back within 3000 ms, reportFocusFail records an
            // analytics event and reports true, so the caller is not left waiting.
            handler.postDelayed(() -> {
                reportFocusFail(cameraFocus);
            }, 3000);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The timeout is removed first, so it cannot report after a real focus result.
                    handler.removeCallbacksAndMessages(null);
                    if (continuousFocus) {
                        try {
                            Camera.Parameters params = camera.getParameters();
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            params.setFocusAreas(null);
                            camera.setParameters(params);
                            camera.cancelAutoFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.debug("startFocusByTouch:autoFocus, success=" + success);
                    if (cameraFocus != null) {
                        cameraFocus.onStateChanged(success);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while configuring or starting focus cancels the timeout and reports
            // false.
            e.printStackTrace();
            handler.removeCallbacksAndMessages(null);
            if (cameraFocus != null) {
                cameraFocus.onStateChanged(false);
            }
        }
    }

    /**
     * Maps a touch point into the Camera.Area space, where -1000..1000 spans the frame on each
     * axis. Both bases stay at 1000 whatever the preview size. Example: preview
     * 1280x720 and touch (360,640) give baseX 1000, baseY 1000, centre (0,0) and rect
     * (-200,-200,200,200).
     */
    private Rect buildFocusRect(float x, float y, Camera.Size previewSize, float coefficient) {
        int length = (int) (400 * coefficient);
        int baseX = 1000;
        int baseY = 1000;
        final int centerX = (int) (x / previewSize.height * baseX * 2.0f - baseX);
        final int centerY = (int) (y / previewSize.width * baseY * 2.0f - baseY);
        int halfAreaSize = length / 2;
        // Right and bottom are computed from the clamped left and top, so the area stays 400 wide
        // except at the far edge. Example: centre 900 gives left 700 and right clamp(1100)=1000, a
        // width of 300.
        int left = clamp(centerX - halfAreaSize, -baseX, baseX);
        int top = clamp(centerY - halfAreaSize, -baseY, baseY);
        return new Rect(left, top, clamp(left + length, -baseX, baseX), clamp(top + length, -baseY, baseY));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }

        if (x < min) {
            return min;
        }

        return x;
    }

    /**
     * A null listener skips both the analytics event and the callback.
     */
    private static void reportFocusFail(CameraStateListener fail) {
        if (fail != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", "captureFocusFail");
            map.put("type", ChannelUtils.getChannel(BaseApplication.getInstance()));
            Analytics.trackEvent("scannerHD_psc_developPage", map);
            fail.onStateChanged(true);
        }
    }

    /**
     * 通过设置尺寸，来设置二维码的扫描区域
     */
    public final void setFrameDimensions(int newMinWidth, int newMinHeight, int newMaxWidth, int newMaxHeight) {
        // Nulling both caches makes the next getFramingRect and getFramingRectInPreview recompute
        // with the new bounds; the values are stored without checking min <= max.
        minWidth = newMinWidth;
        minHeight = newMinHeight;
        maxWidth = newMaxWidth;
        maxHeight = newMaxHeight;
        framingRect = null;
        framingRectInPreview = null;
    }

    private Point choosePictureSize(Camera.Parameters theParams) {
        // Candidates must have at least 1,000,000 pixels; after sorting largest first, element 0
        // becomes pictureResolution.
        List<Point> pointList = find4To3PictureSizes(theParams, 1000000);
        if (!CollectionUtils.isNotEmpty(pointList)) {
            Logger.error("getPictureSize pointList is null>error!");
            return null;
        }
        Collections.sort(pointList, new PointAreaComparator());

        //保存支持的picture size
        if (TextUtils.isEmpty(AppSettings.getSupport4To3PointList())) {
            AppSettings.setSupport4To3PointList(GsonUtils.getOrdinaryGson().toJson(pointList));
        }
        //保存清晰度类型
        if (AppSettings.getDefaultScanQualityTypeNew() == -1) {
            setDefaultScanQuality(pointList);
        }
        //根据清晰度类型设置图像分辨率
        qualityPoint = choosePointByScanQuality(pointList, AppSettings.getScanQualityType());

        return pointList.get(0);
    }

    /**
     * 将picture sizes 由大到小排序
     */
    public class PointAreaComparator implements Comparator<Point> {

        /**
         * Orders points by area, descending, so index 0 is the largest; equal areas compare as 0.
         */
        @Override
        public int compare(Point point1, Point point2) {
            int area1 = point1.x * point1.y;
            int area2 = point2.x * point2.y;
            if (area2 < area1) {
                return -1;
            } else if (area2 > area1) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Same descending-by-area order for Camera.Size, used to put the largest preview size first.
     */
    public class SizeAreaComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            int area1 = size1.height * size1.width;
            int area2 = size2.height * size2.width;
            if (area2 < area1) {
                return -1;
            } else {
                return area2 > area1 ? 1 : 0;
            }
        }
    }

    /**
     * Keeps sizes with at least limitArea pixels and height/width within 0.1 of 0.75, roughly 0.65
     * to 0.85. Example: 4000x3000 (0.75) is kept, 4000x2250 (0.5625) is rejected, and 1280x720
     * fails the pixel floor. With no match, the first supported size is used regardless of ratio
     * or area.
     */
    private List<Point> find4To3PictureSizes(Camera.Parameters parameters, int limitArea) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        if (!CollectionUtils.isNotEmpty(sizeList)) {
            Logger.error("getAbout4To3PictureSizeList no support picture size>error!");
            return null;
        }
        double baseRatio = 0.75;
        double diffRatio_max = 0.1f;
        double diffRatio = 0;
        List<Point> tmpPointList = new ArrayList<>();
        for (int i = 0; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            //limit area
            if (size.height * size.width < limitArea) {
                continue;
            }

            diffRatio = Math.abs(baseRatio - size.height * 1.0 / size.width);
            if (diffRatio <= diffRatio_max) {
                tmpPointList.add(new Point(size.width, size.height));
            }
        }

        if (!CollectionUtils.isNotEmpty(tmpPointList)) {
            Logger.warn("getAbout4To3PictureSizeList:has no points!!! add default!");
            tmpPointList.add(new Point(sizeList.get(0).width, sizeList.get(0).height));
        }

        List<Point> pointList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tmpPointList)) {
            // The memory-fitting candidate, or else the last candidate, becomes element 0, with
            // preset sizes appended after it.
            Point point = selectPointByMemory(tmpPointList);
            if (point == null) {
                pointList.add(tmpPointList.get(tmpPointList.size() - 1));
            } else {
                pointList.add(point);
            }
            Point optimal_point = pointList.get(0);

            int optimal_pixel = optimal_point.x * optimal_point.y;
            // Example: 4000x3000 is 12,000,000 pixels, over 9,000,000, so highResSizes is
            // appended; 3264x2448 is 7,990,272, so standardResSizes is appended. At 3,000,000 or
            // fewer nothing is added.
            if (optimal_pixel > 9000000) {
                pointList.addAll(Arrays.asList(ScannerConstants.highResSizes));
            } else if (optimal_pixel > 8000000) {
                pointList.addAll(Arrays.asList(ScannerConstants.mediumResSizes));
            } else if (optimal_pixel > 6000000) {
                pointList.addAll(Arrays.asList(ScannerConstants.standardResSizes));
            } else if (optimal_pixel > 3000000) {
                pointList.addAll(Arrays.asList(ScannerConstants.lowResSizes));
            }
        }

        return pointList;
    }

    private Point selectPointByMemory(List<Point> pictureSizes) {
        if (!CollectionUtils.isNotEmpty(pictureSizes)) {
            return null;
        }
        //目前按照可用内存2/3*2/4计算
        long memory = MemoryUtils.getAvailableMemoryMb() / 3 * 2 / 4;

        //String format: ARGB_8888，即每个像素占4byte内存（RGB+透明度）
        for (int index = 0; index < pictureSizes.size(); index++) {
            Point point = pictureSizes.get(index);
            // The 4L promotes the product to long so large sizes cannot overflow int. Example:
            // 4000x3000 is 48,000,000 bytes, 45 after the two divisions, which fits a budget of
            // 500. Sizes are tried in list order, not by area.
            if (point.x * point.y * 4L / 1024L / 1024L <= memory) {
                return point;
            }
        }
        return null;
    }

    /**
     * 根据清晰度类型从分辨率列表中选择分辨率
     */
    public static Point choosePointByScanQuality(List<Point> pictureSizes, int qualityType) {
        Point point = null;
        int count = pictureSizes.size();
        switch (count) {
            case 1: {
                point = pictureSizes.get(0);
                break;
            }
            case 2: {
                if (qualityType == 1 || qualityType == 2) {
                    point = pictureSizes.get(0);
                } else {
                    point = pictureSizes.get(1);
                }
                break;
            }
            case 3: {
                if (qualityType == 1 || qualityType == 2) {
                    point = pictureSizes.get(0);
                } else if (qualityType == 4) {
                    point = pictureSizes.get(2);
                } else {
                    point = pictureSizes.get(1);
                }
                break;
            }
            case 4: {
                if (qualityType == 1) {
                    point = pictureSizes.get(0);
                } else if (qualityType == 2) {
                    point = pictureSizes.get(1);
                } else if (qualityType == 3) {
                    point = pictureSizes.get(2);
                } else if (qualityType == 4) {
                    point = pictureSizes.get(3);
                }
                break;
            }
            default: {
                if (qualityType == 1) {
                    point = pictureSizes.get(0);
                } else if (qualityType == 2) {
                    // Example with 7 entries: type 2 gives middle 5 and index 5/2+1-1=2, type 3
                    // gives index 3, type 4 gives index 6. With 5 entries: type 2 gives index 1,
                    // type 3 index 2, type 4 index 4.
                    int middle = (count + 1) / 2 + 1;
                    point = pictureSizes.get(middle / 2 + middle % 2 - 1);
                } else if (qualityType == 3) {
                    point = pictureSizes.get((count + 1) / 2 - 1);
                } else if (qualityType == 4) {
                    point = pictureSizes.get(count - 1);
                }
                break;
            }
        }

        if (point == null) {
            Logger.warn("getPointByScanQualityType:not get point and return default!!! when scanQualityType=" + qualityType);
            point = pictureSizes.get(0);
        }

        return point;
    }


    /**
     * Starts from type 2 and downgrades to 4 when half the available memory cannot cover four
     * copies of that point at 4 bytes per pixel; the result is stored as the default.
     */
    private void setDefaultScanQuality(List<Point> pictureSizes) {
        Logger.debug("setDefaultScanQualityType");
        int qualityType = 2;

        //目前认为可用内存系数为2
        int scale = 2;
        int criticalSize = 4;

        Point point = choosePointByScanQuality(pictureSizes, qualityType);
        if (point != null) {
            int size = point.x * point.y;
            int point_memory = size * 4 / 1024 / 1024;
            // Example: 4000x3000 gives 48,000,000/1024/1024=45, times 4 is 180; with 300
            // available, 150-180 is negative, so type 4 is stored.
            if (MemoryUtils.getAvailableMemoryMb() / scale - point_memory * criticalSize < 0) {
                qualityType = 4;
            }
        }
        AppSettings.setDefaultScanQualityType(qualityType);
    }
}
