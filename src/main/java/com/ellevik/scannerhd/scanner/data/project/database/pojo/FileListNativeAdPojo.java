package com.ellevik.scannerhd.scanner.data.project.database.pojo;

import nativead.NativeAdViewPackage;

public class FileListNativeAdPojo extends BaseScannerPojo{
    private NativeAdViewPackage mFileListNativeAdViewPackage;//  广告view封装类

    public NativeAdViewPackage getmFileListNativeAdViewPackage() {
        return null;
    }

    public void setmFileListNativeAdViewPackage(NativeAdViewPackage mFileListNativeAdViewPackage) {
    }

    /**
     * Marks the item as an ad entry so lists can tell it apart from folders and documents.
     */
    public FileListNativeAdPojo() {
        mPojoType = BaseScannerPojo.POJO_TYPE_AD;
    }
}
