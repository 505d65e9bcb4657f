/*
 * Keeps per-user settings, such as cloud sync status, default start page, scan language and voice,
 * device ids and sync and update times, in a SharedPreferences store whose name depends on the
 * current server type. Each accessor asks getUserConfigStore for the store on every call. Changing
 * the server type therefore sends later reads and writes to a different file, without moving the
 * old values. fetchDefaultStartPage is the only asynchronous path: it reads the start-page flag on
 * a background thread and hands the result to a SyncResultCallback on the UI thread.
 */
package account;

import com.blankj.utilcode.util.SPUtils;

import debug.ServerTypeHolder;

import java.util.concurrent.Callable;

import bolts.Task;
import bolts.Continuation;

public class UserConfigPrefs {

    /**
     * Receives the flag that fetchDefaultStartPage reads, and is called on the UI thread.
     */
    public interface SyncResultCallback {
        void onResult(boolean syncSuccess);
    }

    private static SPUtils getUserConfigStore(){
        // Server type 0 uses "user_config". Any other type, say 2, gives "user_config_2", which
        // keeps each server's settings apart.
        int serverType = ServerTypeHolder.getServerType();
        String prefName = "user_config";
        if (serverType != 0) {
            prefName += "_" + serverType;
        }
        return SPUtils.getInstance(prefName);
    }


    public static void setCloudSyncStatus(int status) {
        getUserConfigStore().put("cloud_sync_status", status);
    }

    public static int getCloudSyncStatus(int defaultValue) {
        // The caller supplies the value returned when no status has been stored yet.
        return getUserConfigStore().getInt("cloud_sync_status", defaultValue);
    }


    public static void fetchDefaultStartPage(final SyncResultCallback callback) {
        // Task.call runs the read on the Bolts background executor. continueWith then delivers the
        // result on the UI thread executor, and a null callback turns the continuation into a
        // no-op.
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isDefaultStartPage();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith((Continuation<Boolean, Void>) task -> {
            if (callback != null) callback.onResult(task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void setDefaultStartPage(boolean isDocDir) {
        getUserConfigStore().put("user_config_default_start_page", isDocDir);
    }


    public static boolean isDefaultStartPage() {
        return getUserConfigStore().getBoolean("user_config_default_start_page", false);
    }

    public static boolean isNeedUploadCloudStatus() {
        return getUserConfigStore().getBoolean("need_upload_cloud_status", false);
    }


    public static void setNewestVersionCode(int newestVersionCode) {
        getUserConfigStore().put("user_config_newest_version_code", newestVersionCode);
    }

    public static int getNewestVersionCode() {
        return getUserConfigStore().getInt("user_config_newest_version_code", 0);
    }

    public static int getScanVoice() {
        return getUserConfigStore().getInt("user_config_scan_voice", 0);
    }

    public static void setHomepageActivityDialogShowTime(String time) {
        getUserConfigStore().put("homepage_activity_dialog_show_time", time);
    }

    public static String getHomepageActivityDialogShowTime() {
        return getUserConfigStore().getString("homepage_activity_dialog_show_time");
    }

    public static void setCheckUpdateTime(long time) {
        getUserConfigStore().put("user_config_check_update_time", time);
    }

    public static void setScanLanguage(String scanLanguage) {
        getUserConfigStore().put("user_config_scan_language", scanLanguage);
    }

    public static String getScanLanguage() {
        return getUserConfigStore().getString("user_config_scan_language");
    }

    public static String getUidInt() {
        return getUserConfigStore().getString("user_config_uid_int");
    }

    public static void setUidInt(String uidInt) {
        getUserConfigStore().put("user_config_uid_int", uidInt);
    }

    public static String getUuid() {
        return getUserConfigStore().getString("user_config_uuid");
    }

    public static void setUuid(String uuid) {
        getUserConfigStore().put("user_config_uuid", uuid);
    }

    public static void setNeedUploadCloudStatus(boolean need) {
        getUserConfigStore().put("need_upload_cloud_status", need);
    }

    public static void setDefaultStartPageCompat(boolean isDocDir) {
        // Only delegates, so this and setDefaultStartPage write the same key.
        setDefaultStartPage(isDocDir);
    }

    public static void setScanVoiceCompat(int value) {
        // Only delegates to setScanVoice, which writes the key getScanVoice reads.
        setScanVoice(value);
    }

    public static void setScanVoice(int voice) {
        getUserConfigStore().put("user_config_scan_voice", voice);
    }

    public static void setInfoSyncTime(long time) {
        getUserConfigStore().put("user_config_info_sync_time", time);
    }

    public static long getInfoSyncTime() {
        return getUserConfigStore().getLong("user_config_info_sync_time", 0);
    }

}
