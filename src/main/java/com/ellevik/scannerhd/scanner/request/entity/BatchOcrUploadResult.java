package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 批量OCR上传图片返回的数据
 */
public class BatchOcrUploadResult {

    /**
     * The name under which the server keeps the uploaded image; batchocr/analyse asks for it.
     */
    private String file_name;

    public String getFile_name() {
        return file_name;
    }
}
