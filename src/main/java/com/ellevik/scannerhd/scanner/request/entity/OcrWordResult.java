package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 图片转word返回的数据
 */
public class OcrWordResult {

    /**
     * Where the .docx can be downloaded.
     */
    private String url;
    /**
     * The recognized text of all images.
     */
    private String text;

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
