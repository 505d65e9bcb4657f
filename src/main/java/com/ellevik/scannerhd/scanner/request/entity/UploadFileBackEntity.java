/*
 * Holds what the file upload returns: the uploaded file's URL.
 */
package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 文件上传接口返回的数据
 */
public class UploadFileBackEntity {

    private String file_url;

    public String getFile_url() {
        return file_url;
    }
}
