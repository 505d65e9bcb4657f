package com.ellevik.scannerhd.sharelib;

/**
 *  分享枚举
 */

public enum ShareTypeEnum {
    /**
     * Codes start at 1, so getShareType() equals ordinal() + 1 for every constant.
     */
    WECHAT(1), // 微信
    DROP_BOX(2), // drop_box
    GOOGLE_DRIVE(3), // 谷歌
    EVERNOTE(4), // 印象笔记
    QQ(5), // QQ分享
    BAIDU_YUN(6), // 百度云
    SYSTEM(7); // 系统分享

    private int shareType;

    ShareTypeEnum(int type){
        this.shareType = type;
    }

    public int getShareType() {
        return shareType;
    }
}
