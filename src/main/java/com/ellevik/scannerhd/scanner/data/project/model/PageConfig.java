/*
 * Holds the editing settings of one page: crop border, rotation, filter and brightness, scan and
 * crop type, drawings, watermark, translation codes and the advanced AI filter choice. Gson
 * SerializedName annotations fix the JSON keys of several fields. pointList is transient, so Java
 * serialization and Gson's default rules both skip it; after loading it stays null until set, and
 * convertPointStrToList can rebuild it from border. Static helpers turn a four-point list into the
 * border string, scale crop points between the original and a reduced image, and normalize angles,
 * while getRotateToAngle and setAngleToRotate convert between degrees and the stored rotation
 * index.
 */
package com.ellevik.scannerhd.scanner.data.project.model;

import android.graphics.Point;

import app.crop.CropModel;

import app.file.CollectionUtils;

import com.google.gson.annotations.SerializedName;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;

import logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageConfig implements Serializable, Cloneable {

    public static final String SCAN_TYPE_DEFAULT = "default";
    public static final String SCAN_TYPE_IDCARD = "id_card";
    public static final String SCAN_TYPE_EXCEL = "excel";
    public static final String SCAN_TYPE_OCR = "ocr";
    public static final String SCAN_TYPE_CAPTURE_SCREEN = "capture_screen";
    public static final String SCAN_TYPE_WIPE_WRITING = "wipe_writing";
    public static final String SCAN_TYPE_TRANSLATION = "translation";

    public static final String CROP_TYPE_AUTO = "auto";
    public static final String CROP_TYPE_MANUAL = "manual";
    public static final String CROP_TYPE_NONE = "none";

    /**
     * Rotation in degrees as callers see it; the rotate field does not store these values
     * directly.
     */
    public static final int ROTATE_CONSTANT_0_ANGLE = 0;
    public static final int ROTATE_CONSTANT_90_ANGLE = 90;
    public static final int ROTATE_CONSTANT_180_ANGLE = 180;
    public static final int ROTATE_CONSTANT_270_ANGLE = 270;
    public static final int ROTATE_CONSTANT_360_ANGLE = 360;
    /**
     * Equal to the value getFilterScale substitutes for an unset scale, though that getter writes
     * its own literal.
     */
    public static final float DEFAULT_FILTER_SCALE = 0.4F;
    /**
     * These are the indexes actually stored in rotate. For quarter turns the index runs opposite
     * to degrees: index 1 maps to 270 degrees and index 3 to 90, while 0 and 2 map to 0 and 180.
     */
    public static final int ROTATE_CONSTANT_0_ROTATE = 0;
    public static final int ROTATE_CONSTANT_90_ROTATE = 1;
    public static final int ROTATE_CONSTANT_180_ROTATE = 2;
    public static final int ROTATE_CONSTANT_270_ROTATE = 3;

    /**
     * Fixed stream identifier; changing it breaks Java deserialization of PageConfig objects
     * written earlier.
     */
    private static final long serialVersionUID = -3910485978302779308L;

    /**
     * 边框角点坐标字符串
     */
    private String border;
    private String size;
    private String filter;
    private float bright;
    /**
     * Normally a rotation index from 0 to 3, written by setAngleToRotate or setRotate; an angle
     * that setAngleToRotate does not recognise is kept here as raw degrees.
     */
    private int rotate;
    @SerializedName("crop-type")
    private String cropType;
    /**
     * 扫描类型 id_card：身份证扫描  excel：表格扫描 default:通用
     */
    @SerializedName("scanType")
    private String scanType = SCAN_TYPE_DEFAULT;
    /**
     * 0-原图
     * 1-智能模式
     */
    private int contentType;
    /**
     * Hyphenated keys come from these annotations; fields without one, such as the translate_
     * fields, use their own names as JSON keys under Gson's defaults.
     */
    @SerializedName("project-id")
    private String projectId;
    @SerializedName("min-ver")
    private String minVer;
    @SerializedName("p-create")
    private long pCreate;
    @SerializedName("drawings")
    private List<BaseDrawingObj> drawingObj;

    @SerializedName("waterMark")
    private WaterMark waterMark;

    /**
     * 滤镜缩放的比例，为0时使用默认值0.4
     */
    @SerializedName("filter-scale")
    private float filterScale;

    private String translate_translateCode;
    private String translate_ocrCode;
    private boolean translate_rebuild;
    /**
     * 是否使用消摩尔纹
     */
    private boolean userMoireWiped = false;

    /**
     * 是否使用擦除手写
     */
    private boolean useWipeWriting = false;

    /**
     * 是否使用高级滤镜
     * 1-wipeWriting 2-demoire 3-shadow 4-enhanceHd
     */
    private int advanceFilterType = 0;

    /**
     * 角点坐标列表
     */
    private transient List<Point> pointList;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        PageConfig pageConfig = (PageConfig) super.clone();
        // New lists let the copy add or remove drawings and points without touching the original's
        // lists, while waterMark and the elements themselves stay shared, so a changed Point or
        // drawing shows in both.
        if (drawingObj != null) {
            //浅拷贝，这里保证两个指向相同的元素
            List<BaseDrawingObj> listO = new ArrayList<>();
            listO.addAll(drawingObj);
            pageConfig.setDrawingObj(listO);
        }
        if (pointList != null) {
            List<Point> points = new ArrayList<>();
            points.addAll(pointList);
            pageConfig.setPointList(points);
        }
        return pageConfig;
    }

    /**
     * @param pointList 角点集合
     * @return 逗号拼接的坐标字符串，失败返回null
     */
    public static String appendPointListToString(List<Point> pointList) {
        String result = null;
        int tempI = 0;
        if (CollectionUtils.isNotEmpty(pointList)) {
            if (pointList.size() == 4) {
                StringBuffer testBuffer = new StringBuffer();
                for (Point point : pointList) {
                    // A separator goes before every pair except the first, so the string has no
                    // trailing comma.
                    if (tempI != 0) {
                        testBuffer.append(",");
                    }
                    testBuffer.append(point.x);
                    testBuffer.append(",");
                    testBuffer.append(point.y);
                    tempI++;
                }
                result = testBuffer.toString();
            } else {
                Logger.warn("appendPointListToString:pointList.size is " + pointList.size() + ">warn!");
            }
        } else {
            Logger.info("appendPointListToString:pointList is null>error!");
        }
        return result;
    }

    /**
     * Adds two angles and folds the sum into 0 to 359. Java's % keeps the sign of the dividend, so
     * a negative sum gets 360 added. Examples: -90 + 0 gives -90 % 360 = -90, then 270; 270 + 180
     * gives 450 % 360 = 90.
     */
    public static int calcAngleByRotate(int a, int b) {
        int c = (a + b) % 360;
        if (c < 0) {
            c += 360;
        }
        return c;
    }

    /**
     * 将角点坐标字符串转换为坐标列表
     */
    public static List<Point> convertPointStrToList(String pointStr) {
        // Parsing is delegated entirely to CropModel.parseBorderPoints; nothing is checked here.
        return CropModel.parseBorderPoints(pointStr);
    }

    /**
     * 根据比例将原图的坐标换算成scale图的坐标集
     *
     * @param targetPoints 坐标集
     * @param scale        比例
     * @return scale图上的坐标点
     */
    public static Point[] transOriginCropPointsToScale(Point[] targetPoints, float scale) {
        Point[] result = null;
        if (targetPoints != null && targetPoints.length != 0) {
            int len = targetPoints.length;
            Point[] sourcePoints = new Point[len];
            for (int i = 0; i < len; i++) {
                Point tempPoint = new Point();
                sourcePoints[i] = tempPoint;
                tempPoint.x = (int) (targetPoints[i].x * scale);
                tempPoint.y = (int) (targetPoints[i].y * scale);
            }
            result = sourcePoints;
        }
        return result;
    }

    /**
     * 将scale图的坐标换算成原图的坐标集
     *
     * @param targetPoints 坐标集
     * @param scale        比例
     * @return 原图设备上的坐标点
     */
    public static Point[] transScaleCropPointsToOrigin(Point[] targetPoints, float scale) {
        Point[] result = null;
        if (targetPoints != null && targetPoints.length != 0) {
            int len = targetPoints.length;
            Point[] sourcePoints = new Point[len];
            for (int i = 0; i < len; i++) {
                Point tempPoint = new Point();
                sourcePoints[i] = tempPoint;
                // The 1.0 factor makes the division run in double. Truncation means a round trip
                // need not restore the start value: 1000 scaled by 0.4f gives 400, and 400 / 0.4f
                // is just under 1000 because 0.4f is slightly above 0.4, so this yields 999.
                tempPoint.x = (int) (1.0 * targetPoints[i].x / scale);
                tempPoint.y = (int) (1.0 * targetPoints[i].y / scale);
            }
            result = sourcePoints;
        }
        return result;
    }

    /**
     * 获取高级滤镜类型，1-wipeWriting 2-demoire 3-shadow 4-enhanceHd
     *
     * @return 高级滤镜类型
     */
    public int getAdvanceFilterType() {
        if (userMoireWiped && advanceFilterType == 0) {
            return 2;
        } else if (useWipeWriting && advanceFilterType == 0) {
            return 1;
        }
        return advanceFilterType;
    }

    public String getBorder() {
        return border;
    }

    public float getBright() {
        return bright;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCropType() {
        return cropType;
    }

    public List<BaseDrawingObj> getDrawingObj() {
        return drawingObj;
    }

    public String getFilter() {
        return filter;
    }

    public float getFilterScale() {
        // Writes 0.4 into the field when it is 0, so this getter changes state. An unset scale,
        // for example from JSON without filter-scale, reads back as 0.4 from then on, and 0 is
        // never returned.
        if (filterScale == 0) {
            filterScale = 0.4f;
        }
        return filterScale;
    }

    public String getMinVer() {
        return minVer;
    }

    public List<Point> getPointList() {
        return pointList;
    }

    public String getProjectId() {
        return projectId;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Turns the stored index back into degrees, with index 1 giving 270 and index 3 giving 90. Any
     * value outside 0 to 3 is returned unchanged, so a raw angle kept by setAngleToRotate, such as
     * 45, comes back as 45.
     */
    public int getRotateToAngle() {
        switch (rotate) {
            case ROTATE_CONSTANT_0_ROTATE:
                return ROTATE_CONSTANT_0_ANGLE;
            case ROTATE_CONSTANT_90_ROTATE:
                return ROTATE_CONSTANT_270_ANGLE;
            case ROTATE_CONSTANT_180_ROTATE:
                return ROTATE_CONSTANT_180_ANGLE;
            case ROTATE_CONSTANT_270_ROTATE:
                return ROTATE_CONSTANT_90_ANGLE;
        }
        return rotate;
    }

    public String getScanType() {
        return scanType;
    }

    public String getSize() {
        return size;
    }

    public String getTranslate_ocrCode() {
        return translate_ocrCode;
    }

    public String getTranslate_translateCode() {
        return translate_translateCode;
    }

    /**
     * Returns the raw demoire flag, not the resolved value from getAdvanceFilterType.
     */
    public boolean getUseDemoire() {
        return this.userMoireWiped;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public long getpCreate() {
        return pCreate;
    }

    public boolean isTranslate_rebuild() {
        return translate_rebuild;
    }

    public boolean isUseWipeWriting() {
        return useWipeWriting;
    }

    public void setAdvanceFilterType(int advanceFilterType) {
        this.advanceFilterType = advanceFilterType;
    }

    /**
     * Inverse of getRotateToAngle for 0, 90, 180 and 270 degrees, with 360 folded to index 0.
     * Example: 90 is stored as 3 and read back as 90; 360 is stored as 0 and read back as 0, not
     * 360.
     */
    public void setAngleToRotate(int rotate) {
        // 未列出的角度原样保存
        int rotateTemp = rotate;
        switch (rotate) {
            case ROTATE_CONSTANT_0_ANGLE:
                rotateTemp = ROTATE_CONSTANT_0_ROTATE;
                break;
            case ROTATE_CONSTANT_90_ANGLE:
                rotateTemp = ROTATE_CONSTANT_270_ROTATE;
                break;
            case ROTATE_CONSTANT_180_ANGLE:
                rotateTemp = ROTATE_CONSTANT_180_ROTATE;
                break;
            case ROTATE_CONSTANT_270_ANGLE:
                rotateTemp = ROTATE_CONSTANT_90_ROTATE;
                break;
            case ROTATE_CONSTANT_360_ANGLE:
                rotateTemp = ROTATE_CONSTANT_0_ROTATE;
                break;
        }
        this.rotate = rotateTemp;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setBright(float bright) {
        this.bright = bright;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCropType(String cropType) {
        this.cropType = cropType;
    }

    public void setDrawingObj(List<BaseDrawingObj> drawingObj) {
        this.drawingObj = drawingObj;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * A 0 stored here becomes 0.4 on the first getFilterScale call.
     */
    public void setFilterScale(float filterScale) {
        this.filterScale = filterScale;
    }

    public void setMinVer(String minVer) {
        this.minVer = minVer;
    }

    public void setPointList(List<Point> pointList) {
        this.pointList = pointList;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Stores the value as given and skips the degree mapping, so it expects an index from 0 to 3,
     * not degrees.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTranslate_ocrCode(String translate_ocrCode) {
        this.translate_ocrCode = translate_ocrCode;
    }

    public void setTranslate_rebuild(boolean translate_rebuild) {
        this.translate_rebuild = translate_rebuild;
    }

    public void setTranslate_translateCode(String translate_translateCode) {
        this.translate_translateCode = translate_translateCode;
    }

    /**
     * Sets the demoire flag, which changes getAdvanceFilterType only while advanceFilterType is 0.
     */
    public void setUseDemoireFile(boolean userMoireWiped) {
        this.userMoireWiped = userMoireWiped;
    }

    public void setUseWipeWriting(boolean useWipeWriting) {
        this.useWipeWriting = useWipeWriting;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public void setpCreate(long pCreate) {
        this.pCreate = pCreate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PageConfig{");
        sb.append("border='").append(border).append('\'');
        sb.append(", size='").append(size).append('\'');
        sb.append(", filter='").append(filter).append('\'');
        sb.append(", bright=").append(bright);
        sb.append(", rotate=").append(rotate);
        sb.append(", projectId='").append(projectId).append('\'');
        sb.append(", minVer='").append(minVer).append('\'');
        sb.append(", pCreate=").append(pCreate);
        sb.append(", drawingObj=").append(drawingObj);
        // hashCode is not overridden in this class, so this prints Object's identity hash, which
        // usually tells an instance from its clone even when every printed field matches.
        sb.append(", hashCode=").append(hashCode());
        sb.append('}');
        return sb.toString();
    }
}
