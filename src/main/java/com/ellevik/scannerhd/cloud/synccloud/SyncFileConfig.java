package com.ellevik.scannerhd.cloud.synccloud;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

/**
 * Holds image paths, package id and name, and a file type. images stays null and file_type stays 0
 * until set.
 */
public class SyncFileConfig extends BaseRequestProguardEntity {
    private String[] images;
    private String package_id;
    private String package_name;
    private int file_type;

    public int getFile_type() {
        return file_type;
    }

    public String[] getImages() {
        return images;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
