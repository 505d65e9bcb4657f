/*
 * Holds a share link string and share_expire_in as an int; the class neither interprets the int
 * nor ties it to the link, it only stores and returns both.
 */
package com.ellevik.scannerhd.cloud.user.bean;

/**
 * 云空间分享链接信息
 */
public class CloudShareLinkInfo {

    private int share_expire_in;
    private String share_link;

    public int getShare_expire_in() {
        return share_expire_in;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_expire_in(int share_expire_in) {
        this.share_expire_in = share_expire_in;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }
}
