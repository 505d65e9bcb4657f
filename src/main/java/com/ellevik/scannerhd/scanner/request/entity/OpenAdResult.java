/*
 * Holds one opening-screen ad as a serializable bean: where its media comes from and where it is
 * kept locally, what it links to, and the time window it may run in. isAdAvailable decides from
 * the window and the local file whether the ad can be shown now. isHasLink decides whether it has
 * a usable link.
 */
package com.ellevik.scannerhd.scanner.request.entity;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import logging.Logger;

/**
 * 开屏广告
 */

public class OpenAdResult extends BaseRequestProguardEntity implements Serializable {
    private static final long serialVersionUID = 5417481429208326949L;
    private static final String TAG = "OpenAdResult";
    public static final int AD_MEDIA_TYPE_PIC = 1;
    public static final int AD_MEDIA_TYPE_VIDEO = 2;

    public static final int AD_LINK_TYPE_NO = 0;
    public static final int AD_LINK_TYPE_H5 = 1;
    public static final int AD_LINK_TYPE_APP = 2;

    private int id;
    /**
     * Link value and media URL start as empty strings rather than null, while local_media_path
     * starts as null.
     */
    private String link_value = "";
    private int link_type;
    private String media_url = "";
    private int media_type;
    /**
     * Both times are in seconds, since isAdAvailable multiplies them by 1000 before comparing them
     * with the millisecond clock.
     */
    private long end_time;
    private long start_time;
    private String update_key;
    private String local_media_path;

    public long getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public int getLink_type() {
        return link_type;
    }

    public String getLink_value() {
        return link_value;
    }

    public String getLocal_media_path() {
        return local_media_path;
    }

    public int getMedia_type() {
        return media_type;
    }

    public String getMedia_url() {
        return media_url;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getUpdate_key() {
        return update_key;
    }

    /**
     * True only when now lies inside the window, both ends included, and local_media_path names a
     * file that exists. Example: start_time 100 and end_time 200 allow clock values from 100000 to
     * 200000 ms; with both left at 0 the ad is never available.
     */
    public boolean isAdAvailable() {
        long currentTime = System.currentTimeMillis();
        boolean isAvailable = true;
        if (currentTime >= start_time * 1000 && currentTime <= end_time * 1000) {
            if (TextUtils.isEmpty(local_media_path)
                    || !new File(local_media_path).exists()) {
                isAvailable = false;
                Logger.info(TAG, "isAdAvailable:local_media_path not available! local_media_path=" + local_media_path);
            }
        } else {
            isAvailable = false;
            Logger.info(TAG, "isAdAvailable: time is error! start_time=" + start_time + " end_time=" + end_time + " currentTime=" + currentTime);
        }
        return isAvailable;
    }

    /**
     * Any positive link type counts, so H5 and app links both qualify, but only with a non-empty
     * link value.
     */
    public boolean isHasLink() {
        return link_type > AD_LINK_TYPE_NO && !TextUtils.isEmpty(link_value);
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public void setLink_value(String link_value) {
        this.link_value = link_value;
    }

    public void setLocal_media_path(String local_media_path) {
        this.local_media_path = local_media_path;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setUpdate_key(String update_key) {
        this.update_key = update_key;
    }
}
