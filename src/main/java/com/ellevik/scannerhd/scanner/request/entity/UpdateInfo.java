/*
 * Describes an app update offered by the server: the version, its notes and download URL, whether
 * an update is needed or forced, and whether it should be taken from a market app instead of
 * inside the app.
 */
package com.ellevik.scannerhd.scanner.request.entity;

import android.text.TextUtils;

public class UpdateInfo {
    private String version; // 服务器版本号
    private String content; // 版本更新介绍
    private String download_url; // 服务器下载url
    private String inner_version; // 内部版本号
    private int is_need_update; // 是否需要检查更新 0:不需要 1:需要
    private int is_force_update; // 是否强制升级 0:普通升级 1:强制升级

    /**
     * Copied from the static UPDATE_TYPE_INNER when the object is built, so it is 1 unless that
     * static has been changed first.
     */
    private int update_type = UPDATE_TYPE_INNER; // 更新方式 1:应用内更新 2:渠道更新
    private String market_package_name; // 渠道的下载包名

    /**
     * Left uninitialised, so it is 0, matching the 0 that means no update is needed.
     */
    public static int NOT_NEED_UPDATE;
    public static int NEED_UPDATE = 1;

    public static int UPDATE_TYPE_INNER = 1;
    public static int UPDATE_TYPE_MARKET = 2;

    public String getContent() {
        return content;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getInner_version() {
        return inner_version;
    }

    public int getIs_force_update() {
        return is_force_update;
    }

    public int getIs_need_update() {
        return is_need_update;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setInner_version(String inner_version) {
        this.inner_version = inner_version;
    }

    public void setIs_force_update(int is_force_update) {
        this.is_force_update = is_force_update;
    }

    public void setIs_need_update(int is_need_update) {
        this.is_need_update = is_need_update;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUpdate_type() {
        return update_type;
    }

    /**
     * 是否需要跳转到渠道进行更新
     */
    public boolean isGotoMarket() {
        // Needs both the market type 2 and a non-empty package name; type 2 with no package name
        // returns false, just like an in-app update.
        return update_type == UPDATE_TYPE_MARKET && !TextUtils.isEmpty(market_package_name);
    }

    public String getMarket_package_name() {
        return market_package_name;
    }

    public void setMarket_package_name(String market_package_name) {
        this.market_package_name = market_package_name;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }


}
