package app.settings2;

import com.blankj.utilcode.util.SPUtils;

import util.MemoryUtils;

import filter.ColorFilterTable;

/**
 * All settings live in the "app_config" preferences file. Each call fetches it through
 * SPUtils.getInstance.
 */
public class AppSettings {
    /**
     * Returns an empty string when no password has been stored.
     */
    public static String getAppLockPassword() {
        SPUtils sp2 = getPrefs();
        return sp2.getString("app_lock_password", "");
    }

    public static void setAutoCrop(boolean autoCrop) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_auto_crop", autoCrop);
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isAutoCrop() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_auto_crop", true);
    }

    /**
     * Falls back to the color type of ColorFilterTable.defaultFilter when nothing is stored.
     */
    public static String getColorFilterType() {
        SPUtils sp2 = getPrefs();
        return sp2.getString("color_filter_type", ColorFilterTable.defaultFilter.getColorType());
    }

    public static void setColorFilterType(String colorFilterType) {
        SPUtils sp2 = getPrefs();
        sp2.put("color_filter_type", colorFilterType);
    }

    /**
     * Defaults to 0 when never set.
     */
    public static int getDefaultPdfSize() {
        SPUtils sp2 = getPrefs();
        return sp2.getInt("default_pdf_size", 0);
    }

    public static void setDefaultPdfSize(int defaultPdfSize) {
        SPUtils sp2 = getPrefs();
        sp2.put("default_pdf_size", defaultPdfSize);
    }

    private static SPUtils getPrefs() {
        return SPUtils.getInstance("app_config");
    }

    public static void setAppLockPassword(String appLockPassword) {
        SPUtils sp2 = getPrefs();
        sp2.put("app_lock_password", appLockPassword);
    }

    public static boolean isNeedPopUnlockPage() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("if_need_pop_unlock_page", false);
    }

    public static void setNeedPopUnlockPage(boolean isNeedPopUnlockPage) {
        SPUtils sp2 = getPrefs();
        sp2.put("if_need_pop_unlock_page", isNeedPopUnlockPage);
    }

    public static boolean isDefaultUseAiFilter() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("default_use_ai_filter", false);
    }

    public static void setDefaultUseAiFilter(boolean defaultUseAiFilter) {
        SPUtils sp2 = getPrefs();
        sp2.put("default_use_ai_filter", defaultUseAiFilter);
    }

    /**
     * No default is passed here. SPUtils then returns -1 for a missing key, and getScanQualityType
     * treats -1 as unset.
     */
    public static int getDefaultScanQualityTypeNew() {
        SPUtils sp2 = getPrefs();
        return sp2.getInt("default_scan_quality_type_new");
    }

    /**
     * Writes the key read by getDefaultScanQualityTypeNew. This is not the "scan_quality_type" key
     * used by setScanQualityType.
     */
    public static void setDefaultScanQualityType(int defaultScanQualityType) {
        getPrefs().put("default_scan_quality_type_new", defaultScanQualityType);
    }

    public static boolean isDefaultGotoCropAfterCapture() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("default_goto_crop_after_capture", false);
    }

    public static void setDefaultGotoCropAfterCapture(boolean defaultGotoCropAfterCapture) {
        SPUtils sp2 = getPrefs();
        sp2.put("default_goto_crop_after_capture", defaultGotoCropAfterCapture);
    }

    /**
     * The red badge flags default to true, so each badge shows until its setter stores false.
     */
    public static boolean isShowAutoCropRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_auto_crop_red_badge", true);
    }

    public static void setShowAutoCropRedBadge(boolean showAutoCropRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_auto_crop_red_badge", showAutoCropRedBadge);
    }

    public static boolean isShowDefaultGotoCropRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_default_goto_crop_red_badge", true);
    }

    public static void setShowDefaultGotoCropRedBadge(boolean showDefaultGotoCropRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_default_goto_crop_red_badge", showDefaultGotoCropRedBadge);
    }

    public static boolean isShowScanSettingRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_scan_setting_red_badge", true);
    }

    public static void setShowScanSettingRedBadge(boolean showScanSettingRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_scan_setting_red_badge", showScanSettingRedBadge);
    }

    public static boolean isShowSdkCooperationRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_sdk_cooperation_red_badge", true);
    }

    public static void setShowSdkCooperationRedBadge(boolean showSdkCooperationRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_sdk_cooperation_red_badge", showSdkCooperationRedBadge);
    }

    public static boolean isShowBarSettingRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_bar_setting_red_badge", true);
    }

    public static void setShowBarSettingRedBadge(boolean showBarSettingRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_bar_setting_red_badge", showBarSettingRedBadge);
    }

    public static boolean isShowBarVipRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_bar_vip_red_badge", true);
    }

    public static void setShowBarVipRedBadge(boolean showBarVipRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_bar_vip_red_badge", showBarVipRedBadge);
    }

    public static boolean isFirstFileOrderByName() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_first_file_order_by_name", true);
    }

    public static void setFirstFileOrderByName(boolean isFristFileOrderByName) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_first_file_order_by_name", isFristFileOrderByName);
    }

    /**
     * Defaults to 4 when never set.
     */
    public static int getFileOrderType() {
        SPUtils sp2 = getPrefs();
        return sp2.getInt("file_order_type", 4);
    }

    public static void setFileOrderType(int fileOrderType) {
        SPUtils sp2 = getPrefs();
        sp2.put("file_order_type", fileOrderType);
    }

    public static boolean isUseFingerprint() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("use_fingerprint", false);
    }

    public static void setUseFingerprint(boolean isUseFingerprint) {
        SPUtils sp2 = getPrefs();
        sp2.put("use_fingerprint", isUseFingerprint);
    }

    /**
     * Defaults to true until something stores false.
     */
    public static boolean isDeletePasswordFirstTime() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("delete_password_first_time", true);
    }

    public static void setDeletePasswordFirstTime(boolean isDeletePasswordFirstTime) {
        SPUtils sp2 = getPrefs();
        sp2.put("delete_password_first_time", isDeletePasswordFirstTime);
    }

    public static void setShowRecycledRedBadge(boolean isShowRecycledRedBadge) {
        SPUtils sp2 = getPrefs();
        sp2.put("is_show_recycled_red_badge", isShowRecycledRedBadge);
    }

    public static boolean isShowRecycledRedBadge() {
        SPUtils sp2 = getPrefs();
        return sp2.getBoolean("is_show_recycled_red_badge", true);
    }

    /**
     * The value is one string, and the setter replaces it whole.
     */
    public static String getSupport4To3PointList() {
        SPUtils sp2 = getPrefs();
        return sp2.getString("support_4_to_3_point_list_new");
    }

    public static void setSupport4To3PointList(String mDocId) {
        SPUtils sp2 = getPrefs();
        sp2.put("support_4_to_3_point_list_new", mDocId);
    }

    public static void setScanQualityType(int scanQualityType) {
        SPUtils sp2 = getPrefs();
        sp2.put("scan_quality_type", scanQualityType);
    }

    /**
     * A stored "scan_quality_type" always wins. Otherwise the default setting is used, and if that
     * is -1 it becomes 2 with enough memory or 4 without. For example, with nothing stored and low
     * memory this returns 4.
     */
    public static int getScanQualityType() {
        SPUtils sp2 = getPrefs();
        int defaultValue = getDefaultScanQualityTypeNew();
        // -1: 未设置默认画质, 按内存情况选择
        if (defaultValue == -1) {
            defaultValue = MemoryUtils.hasEnoughMemory() ? 2 : 4;
        }
        return sp2.getInt("scan_quality_type", defaultValue);
    }

}
