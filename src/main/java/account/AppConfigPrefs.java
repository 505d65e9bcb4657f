/*
 * Reads and writes app-wide flags, counters and timestamps, each under its own key in the one
 * SharedPreferences store named "app_config". Every accessor fetches that store again through
 * getAppConfigStore and does a single get or put, so callers share state only through the stored
 * keys. Paired mark, clear and set methods and their readers must use the same key. Where a reader
 * supplies a default, that default decides what a never-written key means. The whitelist check is
 * the one result not read from storage: it compares the current user code from UserManager with
 * three fixed constants.
 */
package account;

import com.blankj.utilcode.util.SPUtils;

import user.UserManager;

public class AppConfigPrefs {

    private static final String KEY_HELP_30_PROJECT = "help_30_project";

    private static final String KEY_SC_REQUEST_TIME = "sc_request_time";

    private static final String KEY_USER_PRIVACY_SHOW = "user_privacy_show";
    private static final String KEY_USER_PRIVACY_LOCAL_VERSION = "user_privacy_local_version";
    private static final String KEY_USER_PRIVACY_SERVER_VERSION = "user_privacy_server_version";

    /**
     * Compared verbatim with the current user code by isSpecialUser.
     */
    private static final String WHITELIST_UID_1 = "246fbdd74a6996cdada4a80cf0f85cc6";
    private static final String WHITELIST_UID_2 = "34ad181f75d64379c1ae7860ce2281b6";
    private static final String WHITELIST_UID_3 = "a5a2c3d8b4452ae4675ab883e0e455c5";

    /**
     * Prefix for the per-type, per-page keys built by isMaskHelpShown and setMaskHelpShown.
     */
    private static final String KEY_MASK_HELP = "mask_help_";

    /**
     * 是否是白名单用户
     *
     * @return true or false
     */
    public static boolean isSpecialUser() {

        String uid = UserManager.getInstance().getUserCode();
        // equals is called on each constant, so a null user code gives false instead of throwing.
        boolean isSpecialUser = WHITELIST_UID_1.equals(uid) || WHITELIST_UID_2.equals(uid) || WHITELIST_UID_3.equals(uid);
        return isSpecialUser;
    }

    /**
     * 设置是否显示首页登录关闭
     */
    public static void clearCloseHomeLogin() {
        // Writes the key that both isHomeLoginClosed and isHomeLoginClosedByDefault read, so after
        // this both return false.
        AppConfigPrefs.getAppConfigStore().put("close_home_login", false);
    }

    /**
     * 设置首页登录关闭
     */
    public static void markCloseHomeLogin() {
        AppConfigPrefs.getAppConfigStore().put("close_home_login", true);
    }

    public static boolean isHomeLoginClosed() {
        // Reads false for a key never written. isHomeLoginClosedByDefault reads the same key but
        // gives true in that case, so the two differ only before the first mark or clear.
        return AppConfigPrefs.getAppConfigStore().getBoolean("close_home_login", false);
    }

    public static boolean isHomeLoginClosedByDefault() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("close_home_login", true);
    }

    public static void clearFirstTimeCompletePage() {
        AppConfigPrefs.getAppConfigStore().put("is_first_time_enter_complete_page", false);
    }

    public static boolean isShareDialogNoticeScroll() {
        // The one-argument getBoolean of SPUtils falls back to false, so this is false until
        // setShareDialogNoticeScroll(true) runs.
        return AppConfigPrefs.getAppConfigStore().getBoolean("share_dialog_notice_scroll");
    }

    public static void setShareDialogNoticeScroll(boolean value) {
        AppConfigPrefs.getAppConfigStore().put("share_dialog_notice_scroll", value);
    }

    public static boolean isGrantedQueryAllPackagePermission() {
        // Only a stored 1 counts as granted. A stored 0 or 2, or a key never written, all give
        // false.
        return AppConfigPrefs.getAppConfigStore().getInt("granted_query_all_package_permission", 0) == 1;
    }

    public static void setGrantedQueryAllPackagePermission(int value) {
        AppConfigPrefs.getAppConfigStore().put("granted_query_all_package_permission", value);
    }

    public static void setHelp30Project(boolean value) {
        AppConfigPrefs.getAppConfigStore().put(KEY_HELP_30_PROJECT, value);
    }

    public static boolean isHelp30Project() {
        return AppConfigPrefs.getAppConfigStore().getBoolean(KEY_HELP_30_PROJECT);
    }

    public static void clearFirstTimeCaptureActivity() {
        AppConfigPrefs.getAppConfigStore().put("is_first_time_enter_capture_activity", false);
    }

    public static void incrementWipeWritingSuccessCount() {
        // The count only climbs to 2. From 0 a call stores 1, the next stores 2, and later calls
        // leave 2 in place.
        int v = AppConfigPrefs.getAppConfigStore().getInt("wipe_writing_success_count", 0);
        if (v < 2) {
            AppConfigPrefs.getAppConfigStore().put("wipe_writing_success_count", ++v);
        }
    }

    public static boolean isWipeWritingSuccessEnough(int newValue) {
        // Adds the caller's count to the stored one and needs the sum to be more than 2. With 2
        // stored and newValue 1 the sum is 3, giving true. With 0 stored and newValue 2 the sum is
        // 2, giving false.
        return newValue + AppConfigPrefs.getAppConfigStore().getInt("wipe_writing_success_count", 0) > 2;
    }

    public static boolean isMaskHelpShown(int type, int page) {
        // type and page are appended as decimal text with no separator, so type 2, page 3 reads
        // the key "mask_help_23". setMaskHelpShown must build exactly the same string for the flag
        // to be found.
        String m = KEY_MASK_HELP + type + page;
        return AppConfigPrefs.getAppConfigStore().getBoolean(m, false);
    }

    public static void setMaskHelpShown(int type, int page) {
        String m = KEY_MASK_HELP + type + page;
        AppConfigPrefs.getAppConfigStore().put(m, true);
    }

    public static void setRubberThumbPosition(int p) {
        AppConfigPrefs.getAppConfigStore().put("rubber_thumb_position", p);
    }

    public static int getRubberThumbPosition() {
        return AppConfigPrefs.getAppConfigStore().getInt("rubber_thumb_position", 0);
    }

    public static SPUtils getAppConfigStore(){
        // Every accessor in this class goes through this call, so all of these keys live in the
        // one preferences file "app_config".
        return SPUtils.getInstance("app_config");
    }

    public static boolean isUserPrivacyShow() {
        return getAppConfigStore().getBoolean(KEY_USER_PRIVACY_SHOW);
    }

    public static void setUserPrivacyShow(boolean show) {
        // The third argument true asks SPUtils to commit the write synchronously. The other two
        // privacy-version setters do the same, while the remaining setters here use the
        // two-argument put.
        getAppConfigStore().put(KEY_USER_PRIVACY_SHOW, show, true);
    }

    public static int getUserPrivacyLocalVersion() {
        // The local and server privacy versions are stored under separate keys, and both read 0
        // until first written.
        return getAppConfigStore().getInt(KEY_USER_PRIVACY_LOCAL_VERSION, 0);
    }

    public static void setUserPrivacyLocalVersion(int version) {
        getAppConfigStore().put(KEY_USER_PRIVACY_LOCAL_VERSION, version, true);
    }

    public static int getUserPrivacyServerVersion() {
        return getAppConfigStore().getInt(KEY_USER_PRIVACY_SERVER_VERSION, 0);
    }

    public static void setUserPrivacyServerVersion(int version) {
        getAppConfigStore().put(KEY_USER_PRIVACY_SERVER_VERSION, version, true);
    }

    public static void setScRequestTime(long time) {
        getAppConfigStore().put(KEY_SC_REQUEST_TIME, time);
    }

    public static void setLoginWhenShare(boolean loginWhenShare) {
        AppConfigPrefs.getAppConfigStore().put("login_when_share", loginWhenShare);
    }

    /**
     * 判断分享时登录过
     *
     * @return true or false
     */
    public static boolean isLoginWhenShare() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("login_when_share", false);
    }

    public static void setLastHomePermanentDialogShowTime(long time) {
        AppConfigPrefs.getAppConfigStore().put("last_home_permanent_dialog_show_time", time);
    }

    public static long getLastHomePermanentDialogShowTime() {
        return AppConfigPrefs.getAppConfigStore().getLong("last_home_permanent_dialog_show_time", 0);
    }

    public static void setLastCloudSyncDialogShowTime(long time) {
        AppConfigPrefs.getAppConfigStore().put("last_cloud_sync_dialog_show_time", time);
    }

    public static long getLastCloudSyncDialogShowTime() {
        return AppConfigPrefs.getAppConfigStore().getLong("last_cloud_sync_dialog_show_time", 0);
    }

    public static void markCompleteDirClicked() {
        AppConfigPrefs.getAppConfigStore().put("had_clicked_complete_dir", true);
    }

    public static boolean isHadClickedCompleteDir() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("had_clicked_complete_dir", false);
    }

    public static boolean isHadClickedAutoCapture() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("had_clicked_auto_capture", false);
    }


    public static void setFirstOpenTime(long time) {
        AppConfigPrefs.getAppConfigStore().put("first_open_time", time);
    }

    public static boolean isFirstOpenExpired() {
        long firstOpenTime = AppConfigPrefs.getAppConfigStore().getLong("first_open_time", 0);
        // Thirty days is 1000 × 3600 × 24 × 30 = 2,592,000,000 ms, and the 1000L keeps the product
        // in long arithmetic. If setFirstOpenTime was never called, the stored time reads 0, so
        // the elapsed time is the whole clock value and this returns true.
        return (System.currentTimeMillis() - firstOpenTime) > (1000L * 3600 * 24) * 30;
    }

    public static void setZenroFenFirst(boolean value) {
        AppConfigPrefs.getAppConfigStore().put("is_ai_gallery_first", value);
    }

    public static void setZenroFenDialogFirst(boolean value) {
        AppConfigPrefs.getAppConfigStore().put("is_ai_gallery_dialog_first", value);
    }

    /**
     * Uses a different key from setZenroFenDialogFirst, so marking the dialog shown leaves
     * isZenroFenDialogFirst unchanged.
     */
    public static void markZenroFenDialogShown() {
        AppConfigPrefs.getAppConfigStore().put("is_ai_gallery_dialog_shown", true);
    }

    public static boolean isZenroFenDialogShown() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("is_ai_gallery_dialog_shown", false);
    }

    public static boolean isZenroFenDialogFirst() {
        // Defaults to true, so it reads true until setZenroFenDialogFirst(false) is called.
        return AppConfigPrefs.getAppConfigStore().getBoolean("is_ai_gallery_dialog_first", true);
    }

    public static void markAutoRenewShown() {
        AppConfigPrefs.getAppConfigStore().put("is_auto_renew_shown", true);
    }

    public static boolean isAutoRenewShown() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("is_auto_renew_shown", false);
    }


    public static void markCloudSyncDialogShown() {
        AppConfigPrefs.getAppConfigStore().put("has_cloud_sync_dialog_shown", true);
    }

    public static boolean isCloudSyncDialogShown() {
        return AppConfigPrefs.getAppConfigStore().getBoolean("has_cloud_sync_dialog_shown", false);
    }

    public static boolean isFirstTimeEnterCaptureActivity() {
        // Defaults to true, so this reports a first entry until clearFirstTimeCaptureActivity
        // writes false.
        return AppConfigPrefs.getAppConfigStore().getBoolean("is_first_time_enter_capture_activity", true);
    }

    public static boolean isFirstTimeEnterCompletePage() {
        // Defaults to true, so it stays true until clearFirstTimeCompletePage writes false.
        return AppConfigPrefs.getAppConfigStore().getBoolean("is_first_time_enter_complete_page", true);
    }

}
