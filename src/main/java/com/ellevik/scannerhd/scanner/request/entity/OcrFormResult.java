package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 表格识别返回的数据
 */
public class OcrFormResult {

    /**
     * Where the .xlsx built from the image can be downloaded.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
