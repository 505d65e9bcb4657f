package com.ellevik.scannerhd.scanner.request.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The server's system config (scanner_api/system/conf), kept on disk by SystemConfigCache.
 */
public class SystemConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Feature bits as a decimal string, read by SystemConfigManager.
     */
    private String config;
    private boolean useNewBorderSDK;
    private List<HomeActivityV2> home_activity_v2;
    private List<BannerData> cooperation_apps;

    public String getConfig() {
        return config;
    }

    public boolean isUseNewBorderSDK() {
        return useNewBorderSDK;
    }

    public List<HomeActivityV2> getHome_activity_v2() {
        return home_activity_v2;
    }

    public List<BannerData> getCooperation_apps() {
        return cooperation_apps;
    }

    /**
     * A home page banner or dialog: type 1 banner, 2 dialog; shown on Android versions from
     * androidMinVersion up to, not including, androidMaxVersion.
     */
    public static class HomeActivityV2 implements Serializable {

        private static final long serialVersionUID = 1L;

        private int type;
        private int activityType;
        private int androidMinVersion;
        private int androidMaxVersion;
        private String imgUrl;
        private String link;

        public int getType() {
            return type;
        }

        public int getActivityType() {
            return activityType;
        }

        public int getAndroidMinVersion() {
            return androidMinVersion;
        }

        public int getAndroidMaxVersion() {
            return androidMaxVersion;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * A partner app's banner on the complete page.
     */
    public static class BannerData implements Serializable {

        private static final long serialVersionUID = 1L;

        private int type;
        private String bannerImgUrl;
        private String bannerLink;

        public int getType() {
            return type;
        }

        public String getBannerImgUrl() {
            return bannerImgUrl;
        }

        public String getBannerLink() {
            return bannerLink;
        }
    }
}
