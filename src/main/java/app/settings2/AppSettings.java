/*
 * Static settings facade over one SharedPreferences file named app_config, reached through
 * SPUtils. Each getter and setter pair reads or writes a single key, and each getter supplies its
 * own fallback for a missing key, so a fresh install sees those fallbacks. Nothing is cached:
 * every call fetches the SPUtils instance again through getPrefs. getScanQualityType is the only
 * method that combines two keys, using the stored default quality to decide what to return when no
 * current quality has been saved.
 */
package app.settings2;

import com.blankj.utilcode.util.SPUtils;

import util.MemoryUtils;

import filter.ColorFilterTable;

public class AppSettings {
    public static String getAppLockPassword() {
        SPUtils prefs = getPrefs();
        // Falls back to an empty string when no lock password has been stored.
        return prefs.getString("app_lock_password", "");
    }

    public static void setAutoCrop(boolean autoCrop) {
        SPUtils prefs = getPrefs();
        prefs.put("is_auto_crop", autoCrop);
    }

    public static boolean isAutoCrop() {
        SPUtils prefs = getPrefs();
        // Auto crop counts as on until setAutoCrop(false) has been stored.
        return prefs.getBoolean("is_auto_crop", true);
    }

    public static String getColorFilterType() {
        SPUtils prefs = getPrefs();
        // The fallback is read from ColorFilterTable.defaultFilter on each call, so a missing key
        // follows whatever type that filter reports.
        return prefs.getString("color_filter_type", ColorFilterTable.defaultFilter.getColorType());
    }

    public static void setColorFilterType(String colorFilterType) {
        SPUtils prefs = getPrefs();
        prefs.put("color_filter_type", colorFilterType);
    }

    public static int getDefaultPdfSize() {
        SPUtils prefs = getPrefs();
        // Returns 0 when no size has been saved.
        return prefs.getInt("default_pdf_size", 0);
    }

    public static void setDefaultPdfSize(int defaultPdfSize) {
        SPUtils prefs = getPrefs();
        prefs.put("default_pdf_size", defaultPdfSize);
    }

    private static SPUtils getPrefs() {
        // Every method goes through this one name, so all keys share a single preferences file; a
        // getter and its setter must spell the key identically or they will read and write
        // different entries.
        return SPUtils.getInstance("app_config");
    }

    public static void setAppLockPassword(String appLockPassword) {
        SPUtils prefs = getPrefs();
        prefs.put("app_lock_password", appLockPassword);
    }

    public static boolean isNeedPopUnlockPage() {
        SPUtils prefs = getPrefs();
        // Defaults to false, so no unlock page is requested until the setter stores true.
        return prefs.getBoolean("if_need_pop_unlock_page", false);
    }

    public static void setNeedPopUnlockPage(boolean isNeedPopUnlockPage) {
        SPUtils prefs = getPrefs();
        prefs.put("if_need_pop_unlock_page", isNeedPopUnlockPage);
    }

    public static boolean isDefaultUseAiFilter() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("default_use_ai_filter", false);
    }

    public static void setDefaultUseAiFilter(boolean defaultUseAiFilter) {
        SPUtils prefs = getPrefs();
        prefs.put("default_use_ai_filter", defaultUseAiFilter);
    }

    public static int getDefaultScanQualityTypeNew() {
        SPUtils prefs = getPrefs();
        // No fallback is passed, so SPUtils returns -1 when the key is missing; getScanQualityType
        // treats that -1 as not set.
        return prefs.getInt("default_scan_quality_type_new");
    }

    public static void setDefaultScanQualityType(int defaultScanQualityType) {
        // Writes the same key that getDefaultScanQualityTypeNew reads, despite the differing
        // method names.
        getPrefs().put("default_scan_quality_type_new", defaultScanQualityType);
    }

    public static boolean isDefaultGotoCropAfterCapture() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("default_goto_crop_after_capture", false);
    }

    public static void setDefaultGotoCropAfterCapture(boolean defaultGotoCropAfterCapture) {
        SPUtils prefs = getPrefs();
        prefs.put("default_goto_crop_after_capture", defaultGotoCropAfterCapture);
    }

    /**
     * This and the other red-badge getters all default to true, so each badge counts as shown
     * until its setter stores false.
     */
    public static boolean isShowAutoCropRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_auto_crop_red_badge", true);
    }

    public static void setShowAutoCropRedBadge(boolean showAutoCropRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_auto_crop_red_badge", showAutoCropRedBadge);
    }

    public static boolean isShowDefaultGotoCropRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_default_goto_crop_red_badge", true);
    }

    public static void setShowDefaultGotoCropRedBadge(boolean showDefaultGotoCropRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_default_goto_crop_red_badge", showDefaultGotoCropRedBadge);
    }

    public static boolean isShowScanSettingRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_scan_setting_red_badge", true);
    }

    public static void setShowScanSettingRedBadge(boolean showScanSettingRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_scan_setting_red_badge", showScanSettingRedBadge);
    }

    public static boolean isShowSdkCooperationRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_sdk_cooperation_red_badge", true);
    }

    public static void setShowSdkCooperationRedBadge(boolean showSdkCooperationRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_sdk_cooperation_red_badge", showSdkCooperationRedBadge);
    }

    public static boolean isShowBarSettingRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_bar_setting_red_badge", true);
    }

    public static void setShowBarSettingRedBadge(boolean showBarSettingRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_bar_setting_red_badge", showBarSettingRedBadge);
    }

    public static boolean isShowBarVipRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_bar_vip_red_badge", true);
    }

    public static void setShowBarVipRedBadge(boolean showBarVipRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_bar_vip_red_badge", showBarVipRedBadge);
    }

    public static boolean isFirstFileOrderByName() {
        SPUtils prefs = getPrefs();
        // Defaults to true while no value is stored.
        return prefs.getBoolean("is_first_file_order_by_name", true);
    }

    public static void setFirstFileOrderByName(boolean isFristFileOrderByName) {
        SPUtils prefs = getPrefs();
        prefs.put("is_first_file_order_by_name", isFristFileOrderByName);
    }

    public static int getFileOrderType() {
        SPUtils prefs = getPrefs();
        // Returns 4 when no order type has been saved.
        return prefs.getInt("file_order_type", 4);
    }

    public static void setFileOrderType(int fileOrderType) {
        SPUtils prefs = getPrefs();
        prefs.put("file_order_type", fileOrderType);
    }

    public static boolean isUseFingerprint() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("use_fingerprint", false);
    }

    public static void setUseFingerprint(boolean isUseFingerprint) {
        SPUtils prefs = getPrefs();
        prefs.put("use_fingerprint", isUseFingerprint);
    }

    public static boolean isDeletePasswordFirstTime() {
        SPUtils prefs = getPrefs();
        // Defaults to true, so the first-time state holds until the setter stores false.
        return prefs.getBoolean("delete_password_first_time", true);
    }

    public static void setDeletePasswordFirstTime(boolean isDeletePasswordFirstTime) {
        SPUtils prefs = getPrefs();
        prefs.put("delete_password_first_time", isDeletePasswordFirstTime);
    }

    public static void setShowRecycledRedBadge(boolean isShowRecycledRedBadge) {
        SPUtils prefs = getPrefs();
        prefs.put("is_show_recycled_red_badge", isShowRecycledRedBadge);
    }

    public static boolean isShowRecycledRedBadge() {
        SPUtils prefs = getPrefs();
        return prefs.getBoolean("is_show_recycled_red_badge", true);
    }

    public static String getSupport4To3PointList() {
        SPUtils prefs = getPrefs();
        // No fallback is passed, so a missing key yields SPUtils' own string fallback.
        return prefs.getString("support_4_to_3_point_list_new");
    }

    public static void setSupport4To3PointList(String mDocId) {
        SPUtils prefs = getPrefs();
        // The value passed as mDocId is stored unchanged under the point-list key that the getter
        // reads.
        prefs.put("support_4_to_3_point_list_new", mDocId);
    }

    public static void setScanQualityType(int scanQualityType) {
        SPUtils prefs = getPrefs();
        // Stores the current quality under a key separate from default_scan_quality_type_new.
        prefs.put("scan_quality_type", scanQualityType);
    }

    public static int getScanQualityType() {
        SPUtils prefs = getPrefs();
        // The stored default is only a fallback; it matters just when scan_quality_type itself is
        // absent.
        int defaultValue = getDefaultScanQualityTypeNew();
        // -1: 未设置默认画质, 按内存情况选择
        if (defaultValue == -1) {
            // Example: with neither key stored, the default reads as -1, so this picks 2 when
            // MemoryUtils.hasEnoughMemory() is true and 4 otherwise; if a default of 3 had been
            // saved and no current quality, the method returns 3.
            defaultValue = MemoryUtils.hasEnoughMemory() ? 2 : 4;
        }
        // A stored scan_quality_type always wins over the computed default.
        return prefs.getInt("scan_quality_type", defaultValue);
    }

}
