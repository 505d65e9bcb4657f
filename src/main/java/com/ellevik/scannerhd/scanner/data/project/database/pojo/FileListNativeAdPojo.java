/*
 * List entry that marks an advertisement slot; its constructor sets the ad tag so list code can
 * tell it apart from directories and documents.
 */
package com.ellevik.scannerhd.scanner.data.project.database.pojo;

import app.ads.NativeAd;

public class FileListNativeAdPojo extends BaseScannerPojo{
    private NativeAd mFileListNativeAdViewPackage;//  广告view封装类

    public NativeAd getmFileListNativeAdViewPackage() {
        return null;
    }

    public void setmFileListNativeAdViewPackage(NativeAd mFileListNativeAdViewPackage) {
    }

    public FileListNativeAdPojo() {
        mPojoType = BaseScannerPojo.POJO_TYPE_AD;
    }
}
