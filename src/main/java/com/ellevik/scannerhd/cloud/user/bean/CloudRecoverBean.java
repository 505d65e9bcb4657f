/*
 * Pairs a package id with the int number of files in it, each field with one getter and one setter
 * and no checks.
 */
package com.ellevik.scannerhd.cloud.user.bean;

/**
 * 恢复包的信息
 */
public class CloudRecoverBean {
    private int file_num;
    private String package_id;

    public int getFile_num() {
        return file_num;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setFile_num(int file_num) {
        this.file_num = file_num;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }
}
