/*
 * Describes the result of an app update check: whether an update is needed or forced, the new
 * version and its notes, and how to obtain it. It can be obtained either from a download URL or by
 * going to an app store package. isGotoMarket picks the store route only when update_type asks for
 * it and a package name is present.
 */
package com.ellevik.scannerhd.core.request.entity;

import android.text.TextUtils;

public class UpdateInfo {

    /**
     * These are the update_type values. They are static but not final, so the values read depend
     * on no code reassigning them.
     */
    public static int UPDATE_TYPE_INNER = 1;
    public static int UPDATE_TYPE_MARKET = 2;

    /**
     * These are the values for is_need_update.
     */
    public static int NEED_UPDATE = 1;
    public static int NOT_NEED_UPDATE = 0;

    //是否需要更新
    private int is_need_update;
    //是否强制要更新
    private int is_force_update;
    //版本号
    private String version;
    //更新版本标识
    private String inner_version;
    //版本更新描述
    private String content;
    //更新版本的下载地址
    private String download_url;
    //跳转到应用商店的包名，需要配合update_type使用
    private String market_package_name;
    //更新方式
    private int update_type = UPDATE_TYPE_INNER;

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

    public String getMarket_package_name() {
        return market_package_name;
    }

    public int getUpdate_type() {
        return update_type;
    }

    public String getVersion() {
        return version;
    }

    public boolean isGotoMarket() {
        // Both conditions are needed. For example, update_type 2 with a null or empty package name
        // returns false, and update_type 1 with a name also returns false.
        return update_type == UPDATE_TYPE_MARKET && !TextUtils.isEmpty(market_package_name);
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

    public void setMarket_package_name(String market_package_name) {
        this.market_package_name = market_package_name;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
