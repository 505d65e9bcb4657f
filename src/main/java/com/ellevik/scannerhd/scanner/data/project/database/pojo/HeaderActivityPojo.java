package com.ellevik.scannerhd.scanner.data.project.database.pojo;

/**
 * The activity banner shown as the first row of the file list (pojo type 5).
 */
public class HeaderActivityPojo extends BaseScannerPojo {
    private String imgUrl;
    private String jumpUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
