/*
 * Stores one pen stroke in string form: the points are a flat comma-separated list of x,y pairs,
 * and the color is an "R,G,B,A" string, alongside a width and a type. The convert methods
 * translate between those strings and Android color ints or PointF lists. This keeps the stored
 * fields as plain strings that Gson and Java serialization can write.
 */
package com.ellevik.scannerhd.scanner.data.project.model.drawobj;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.file.CollectionUtils;
import app.file.NumberParseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class PenDrawingObj extends BaseDrawingObj implements Serializable {


    private static final long serialVersionUID = -4328809238614429717L;

    private String points;
    @SerializedName("RGBA")
    private String rgba;
    private float width;
    private int type;

    public PenDrawingObj() {

        drawType = "pen";
    }

    public String getPoints() {
        return points;
    }

    public String getRgba() {
        return rgba;
    }


    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setRgba(String rgba) {
        this.rgba = rgba;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * 将颜色的Int值转换为RGBA字符串（格式为R,G,B,A）
     *
     * @param color 颜色的int值
     */
    public void convertColorIntToColorStr(int color) {
        // For example, 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128, which is stored as
        // "255,0,0,128".
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        rgba = red + "," + green + "," + blue + "," + alpha;
    }

    /**
     * 将存储的RGBA颜色字符串转换为int值
     *
     * @return 对应的颜色 int值
     */
    public int convertColorStringToInt() {
        // Both failure paths only set errorMsg; it is logged once below and the method falls back
        // to white.
        String errorMsg = null;
        if (TextUtils.isEmpty(rgba)) {
            errorMsg = "convertColorStringToInt:color is null>error!";
        } else {
            String[] rgbaArr = rgba.split(",");
            // Parts after the fourth are ignored, and "1,2,3" fails this check; Color.argb takes
            // alpha first, while the stored order is R,G,B,A.
            if (rgbaArr != null && rgbaArr.length >= 4) {
                int red = NumberParseUtil.parseInt(rgbaArr[0]);
                int green = NumberParseUtil.parseInt(rgbaArr[1]);
                int blue = NumberParseUtil.parseInt(rgbaArr[2]);
                int alpha = NumberParseUtil.parseInt(rgbaArr[3]);
                return Color.argb(alpha, red, green, blue);
            } else {
                errorMsg = "convertColorStringToInt:color data error! colorStr=" + rgba;
            }
        }
        Logger.error(errorMsg);
        return Color.WHITE;
    }

    /**
     * 当前Pen的所有点转化为字符串，点与点之间以‘,’分隔
     *
     * @param pointFList 当前Pen的所有点LIST
     */
    public void convertPointListToStr(List<PointF> pointFList) {
        // A null or empty list stores "", which convertPointsStringToList reads back as null.
        if (!CollectionUtils.isNotEmpty(pointFList)) {
            points = "";
            Logger.debug("convertPointListToStr:pointFList is null>error!");
            return;
        }


        StringBuilder sbPoints = new StringBuilder();
        // This flag tracks whether anything has been written yet, so skipped null points never
        // leave a leading or doubled comma.
        boolean pointWritten = false;
        for (PointF pointF : pointFList) {
            if (pointF == null) {
                Logger.debug("convertPointListToStr:pointF is null>error!");
                continue;
            }
            //非第一点时，需要添加','来分隔
            if (pointWritten) {
                sbPoints.append(",");
            }
            pointWritten = true;
            // Coordinates are truncated to int: the points (1.5, 2) and (3, 4.9) become "1,2,3,4".
            sbPoints.append((int) pointF.x).append(",").append((int) pointF.y);
        }
        points = sbPoints.toString();
    }

    /**
     * 存储的点位置字符串转化为点List
     *
     * @return Pen的点List
     */
    public List<PointF> convertPointsStringToList() {
        if (TextUtils.isEmpty(points)) {
            return null;
        }
        // A string of only commas splits into an empty array, which is the case caught below.
        String[] pointArrStr = points.split(",");
        int pointArrLen = pointArrStr.length;
        if (pointArrLen == 0) {
            return null;
        }
        // A lone trailing value is dropped: "1,2,3" yields the single point (1, 2).
        if (pointArrLen % 2 != 0) { //转为偶数
            pointArrLen--;
        }

        List<PointF> pointCollection = new ArrayList<>();
        int savePoints = pointArrLen / 2;
        for (int i = 0; i < savePoints; i++) {
            float pointX = NumberParseUtil.parseFloat(pointArrStr[i * 2]);
            float pointY = NumberParseUtil.parseFloat(pointArrStr[i * 2 + 1]);
            PointF pointF = new PointF(pointX, pointY);
            pointCollection.add(pointF);
        }
        return pointCollection;
    }
}
