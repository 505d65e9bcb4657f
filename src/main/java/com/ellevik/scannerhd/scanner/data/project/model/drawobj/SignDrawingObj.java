/*
 * Describes a signature image placed on a page: its top-left position and its size, each kept as
 * an "x,y" string, the signature file name, and a padding. signFilePath is transient, so neither
 * Java serialization nor Gson writes it. The setters build the strings from numbers, and the
 * getters parse them back into PointF.
 */
package com.ellevik.scannerhd.scanner.data.project.model.drawobj;

import android.graphics.PointF;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.file.NumberParseUtil;

import java.io.Serializable;

public class SignDrawingObj extends BaseDrawingObj implements Serializable {

    private static final long serialVersionUID = 2446249286183765844L;
    @SerializedName("pos")
    private String leftTopPos;
    @SerializedName("file-name")
    private String signFileName;
    private String size;
    private float padding;
    private transient String signFilePath;

    public static final int MAX_SIGN_COUNT = 9;
    public static final int DEFAULT_SIZE_W = 500;
    public static final int DEFAULT_MINI_SIZE_W = 100;

    public SignDrawingObj() {
        drawType = "sign";
    }

    public String getLeftTopPos() {
        return leftTopPos;
    }

    public PointF getLeftTopPosString() {
        return parsePoint(leftTopPos);
    }

    public float getPadding() {
        return padding;
    }

    public String getSignFileName() {
        return signFileName;
    }

    public String getSignFilePath() {
        return signFilePath;
    }

    public String getSize() {
        return size;
    }

    public PointF getSizeFromString() {
        return parsePoint(size);
    }

    public void setLeftTopPos(String leftTopPos) {
        this.leftTopPos = leftTopPos;
    }

    /**
     * Float concatenation keeps decimals: (12, 30.5) is stored as "12.0,30.5".
     */
    public void setLeftTopPosWithLeftTop(float leftTopX, float leftTopY) {
        this.leftTopPos = leftTopX + "," + leftTopY;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setSignFileName(String signFileName) {
        this.signFileName = signFileName;
    }

    public void setSignFilePath(String signFilePath) {
        this.signFilePath = signFilePath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The size reuses the point format, so getSizeFromString returns the width as x and the height
     * as y.
     */
    public void setSizeWithWH(int w, int h) {
        this.size = w + "," + h;
    }

    /**
     * Returns null for empty text or for any count of parts other than two: "10.5,20" gives (10.5,
     * 20), while "1,2,3" and "5" give null.
     */
    private PointF parsePoint(String pointStr) {

        if (TextUtils.isEmpty(pointStr)) {
            return null;
        }
        String[] posArr = pointStr.split(",");
        if (posArr.length != 2) {
            return null;
        }
        float posX = NumberParseUtil.parseFloat(posArr[0]);
        float posY = NumberParseUtil.parseFloat(posArr[1]);
        return new PointF(posX, posY);
    }

}
