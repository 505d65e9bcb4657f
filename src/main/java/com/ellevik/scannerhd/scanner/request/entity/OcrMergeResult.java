package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 合并excel返回的数据
 */
public class OcrMergeResult {

    /**
     * Where the merged .xlsx can be downloaded.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
