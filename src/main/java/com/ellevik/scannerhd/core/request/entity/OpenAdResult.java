/*
 * Holds one ad's data: media type, a display window given by start and end times, a local media
 * file path, a remote media URL and a link. isAdAvailable decides whether the ad can be shown now
 * by checking the time window first and then that the local file exists, and logs the reason when
 * it cannot. isHasLink tells whether the ad carries a usable link. The class is Serializable, so
 * instances can be stored or passed with Java serialization.
 */
package com.ellevik.scannerhd.core.request.entity;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import logging.Logger;

/**
 * 广告数据模型
 */
public class OpenAdResult implements Serializable {

    private static final long serialVersionUID = 5417481429208326949L;

    private final static String TAG  = "OpenAdResult";

    /**
     * These are the link_type values; isHasLink treats any value above AD_LINK_TYPE_NO (0) as a
     * link.
     */
    public static final int AD_LINK_TYPE_NO = 0;
    public static final int AD_LINK_TYPE_H5 = 1;
    public static final int AD_LINK_TYPE_APP = 2;

    public static final int AD_MEDIA_TYPE_PIC = 1;
    public static final int AD_MEDIA_TYPE_VIDEO = 2;

    private int id;
    private int media_type;
    /**
     * isAdAvailable multiplies both times by 1000 before comparing them with
     * System.currentTimeMillis, so they hold seconds since the epoch.
     */
    private long start_time;
    private long end_time;
    /**
     * isAdAvailable checks only this path, not media_url; a null or empty path, or a missing file,
     * makes the ad unavailable.
     */
    private String local_media_path;
    /**
     * media_url and link_value start as empty strings, so their getters return "" rather than null
     * unless a setter passes null.
     */
    private String media_url = "";
    private int link_type;
    private String link_value = "";
    private String update_key;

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

    /**
     * 广告是否可用（时间与本地文件判断）
     */
    public boolean isAdAvailable() {
        String msg;
        long currentTime = System.currentTimeMillis();
        // The window is inclusive at both ends; for example, start_time=1000 becomes 1,000,000 ms,
        // and a currentTime equal to that passes. Time is checked first, so an ad outside its
        // window is rejected even when its file exists.
        if (currentTime < (start_time * 1000) || currentTime > end_time * 1000) {
            msg = "isAdAvailable: time is error!" + " start_time=" + start_time + " end_time=" + end_time + " currentTime=" + currentTime;
        } else if (!TextUtils.isEmpty(local_media_path) && new File(local_media_path).exists()) {
            return true;
        } else {
            msg = "isAdAvailable:local_media_path not available! local_media_path=" + local_media_path;
        }

        // Both failure branches reach this line with their own message; the success case returns
        // early and logs nothing.
        Logger.debug(TAG, msg);
        return false;
    }

    /**
     * 是否有链接
     */
    public boolean isHasLink() {
        // Both a link type above 0 and a non-empty link_value are needed; for example, type 1 with
        // an empty value returns false.
        return link_type > AD_LINK_TYPE_NO && !TextUtils.isEmpty(link_value);
    }

}
