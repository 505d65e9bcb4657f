/*
 * Records analytics events and buffers them in a local log that is uploaded later. recordEvent
 * forwards each event to AnalyticsManager, turns its parameter map into JSON on the IO executor,
 * then builds a five-value row keyed by the KEY_ constants and hands it to AnalysisWriter. A
 * shared static counter tracks events since the last flush. When it reaches MAX_COUNT, the write
 * carries this singleton as listener, and its onWriteSuccess calls uploadAnalysis. That method
 * checks privacy consent and uploads the pending file on the IO executor.
 */
package analytics.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import account.AppConfigPrefs;
import analytics.AnalyticsManager;
import analytics.storage.AnalysisStorage;
import analytics.storage.AnalysisWriter;
import app.analytics2.EventLogUploader;
import app.channel.ChannelUtils;
import app.file.AppInfoUtil;
import app.file.LocaleInfo;
import app.gson.GsonUtils;
import app.net.ResultCallback;
import app.task.Task;
import app.task.TaskCallback;
import app.user.UserManager;
import app.user.UuidUtils;
import logging.Logger;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class AnalysisManager implements AnalysisStorage.WriteCallback {
    /**
     * Integer keys of the row map, in order: action name, timestamp, OS tag, app version name and
     * extra JSON.
     */
    public static int KEY_ACTION = 0;
    public static int KEY_TIME = 1;
    public static int KEY_PARAMS = 2;
    public static int KEY_DEVICE = 3;
    public static int KEY_EXTRA = 4;
    private static AnalysisManager instance;
    /**
     * Counts events since the last listener write. It is changed only inside the class-locked
     * methods incrementCount, resetCount and takeWriteRequired.
     */
    private static int eventCount = 0;
    private static final int MAX_COUNT = 20;

    /**
     * A null or empty map gives "", which recordEvent treats as invalid, so the event is dropped.
     */
    private static String toJsonParams(HashMap<String, Object> hashMap) {
        String extra = "";
        if (hashMap != null && hashMap.size() > 0) {
            extra = GsonUtils.getOrdinaryGson().toJson(hashMap);
        }
        return extra;
    }

    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isAnalysisEnabled() {
        return UserManager.getInstance().isLoggedIn();
    }

    private static boolean isCountExceeded() {
        return eventCount >= MAX_COUNT;
    }

    /**
     * The argument is not consulted; the decision rests on the count alone.
     */
    private static boolean isWriteRequired(String analysisJson) {
        return isCountExceeded();
    }

    private static synchronized void resetCount() {
        eventCount = 0;
    }

    /**
     * The check and the reset run under one lock, so only one callback wins each flush. Example:
     * after 20 events are counted, the first callback to run sees 20, resets the count to 0 and
     * gets true. Later callbacks get false until 20 more events arrive.
     */
    private static synchronized boolean takeWriteRequired(String analysisJson) {
        if (!isWriteRequired(analysisJson)) {
            return false;
        }
        resetCount();
        return true;
    }

    static void runUploadTask() {
        uploadPendingFile();
    }

    private static synchronized void incrementCount() {
        eventCount++;
    }

    /**
     * Does nothing while privacy consent is pending. Otherwise the upload runs on the IO executor,
     * off the calling thread.
     */
    public static void uploadAnalysis() {
        if (isPrivacyDenied()) {
            Logger.debug("AnalysisManager:analysisUpload user privacy not agree!");
            return;
        }
        if (!isUploadAllowed()) {
            Logger.debug("AnalysisManager isAnalsUpload ->false");
            return;
        }

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                runUploadTask();
                return null;
            }
        }, Task.EXECUTOR_IO);
    }

    /**
     * The count is raised synchronously here, before the row is built. The flush check runs later,
     * in the continuation.
     */
    private static void buildActionEvent(final Context context, final String action, final String extra) {
        if (context == null) {
            Logger.debug("buildActionEvent context ->error");
            return;
        }

        incrementCount();

        Task.call(new Callable<HashMap<Integer, String>>() {
            @Override
            public HashMap<Integer, String> call() {
                // The timestamp is taken when the IO task runs, in whole seconds.
                return buildParams(action, currentTimeSeconds(), getOsTag(), AppInfoUtil.getVersionName(context), extra);
            }
        }, Task.EXECUTOR_IO).continueWith(new TaskCallback<HashMap<Integer, String>, Object>() {
            @Override
            public Object then(Task<HashMap<Integer, String>> task) {
                HashMap<Integer, String> result = task.getResult();
                if (result != null) {
                    // Once enough events are buffered, write with a listener so an upload follows
                    if (takeWriteRequired(action)) {
                        Logger.warn("buildActionEvent needWriteListener!!!!");
                        AnalysisWriter.writeWithListener(context, result, getLogFileKey(), getInstance());
                    } else {
                        AnalysisWriter.write(context, result, getLogFileKey());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Example: osTag "Android_13" is stored with its double quotes as "\"Android_13\"", and extra
     * {"a":1} becomes '{"a":1}'. An empty extra becomes the two characters ''.
     */
    private static HashMap<Integer, String> buildParams(String action, long time, String osTag, String deviceTag, String extra) {
        HashMap<Integer, String> values = new HashMap<>();
        values.put(KEY_ACTION, action);
        values.put(KEY_TIME, "" + time);
        values.put(KEY_PARAMS, "\"" + osTag + "\"");
        values.put(KEY_DEVICE, deviceTag);
        values.put(KEY_EXTRA, TextUtils.isEmpty(extra) ? "''" : ("'" + extra + "'"));
        return values;
    }

    private static boolean hasPendingUpload() {
        return AnalysisStorage.getInstance().hasFile(getContext(), getLogFileKey());
    }

    /**
     * Returns early when no file exists under the current log key. Otherwise AnalysisStorage
     * drives the upload and EventLogUploader sends the data.
     */
    private static void uploadPendingFile() {
        if (!hasPendingUpload()) {
            Logger.debug("AnalysisManager checkAnalysisUpFile ->false");
            return;
        }

        AnalysisStorage.getInstance().uploadFile(getContext(), getLogFileKey(), new AnalysisStorage.UploadCallback() {
            @Override
            public void onUpload(Context context, String logFileKey, final AnalysisStorage.UploadResultCallback resultCallback) {
                EventLogUploader.uploadEvent(logFileKey, "1.1", context, new ResultCallback<BaseEntity<Object>>(context, false, true) {
                    @Override
                    public void onRequestFinished(BaseEntity<Object> error) {
                        // The request's failure path reports back through
                        // resultCallback.onFailure. The success path calls super first, then
                        // resultCallback.onSuccess.
                        Logger.debug("AnalysisManager->upload->Fail");
                        resultCallback.onFailure();
                    }

                    @Override
                    public void onSuccess(BaseEntity<Object> baseEntity) {
                        super.onSuccess(baseEntity);
                        Logger.debug("AnalysisManager->upload->Success");
                        resultCallback.onSuccess();
                    }
                });
            }
        });
    }

    // True while the user has not yet accepted the current privacy policy version
    private static boolean isPrivacyDenied() {
        // Always false outside non-Google channels with a Chinese locale. Inside them, it is true
        // when the privacy prompt has not been shown or the server and local policy versions
        // differ.
        return ChannelUtils.isNotGoogle(BaseApplication.getInstance()) && LocaleInfo.isChineseLanguage(BaseApplication.getInstance())
                && (!AppConfigPrefs.isUserPrivacyShow() || (AppConfigPrefs.getUserPrivacyServerVersion() != AppConfigPrefs.getUserPrivacyLocalVersion()));
    }

    public static void recordEvent(final String actionKey, final HashMap<String, Object> map) {
        // isUploadAllowed always returns true, so this guard never stops an event.
        if (!isUploadAllowed()) return;

        if (map != null) {
            Logger.debug("eventAction actionKey =" + actionKey + ",map=" + map.toString());
        }

        if (TextUtils.isEmpty(actionKey)) {
            Logger.debug("eventAction actionKey->error");
            return;
        }

        // The event reaches AnalyticsManager even if the local row is dropped later for an empty
        // map.
        AnalyticsManager.getInstance().sendEvent(actionKey, map);

        // With no map, the row is written with an empty extra. A non-null but empty map instead
        // serializes to "" and is dropped below.
        if (map == null) {
            buildActionEvent(getContext(), actionKey, "");
            return;
        }

        // The map is serialized on EXECUTOR_IO. The continuation runs on EXECUTOR_MAIN, and
        // buildActionEvent then schedules its own IO work.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return toJsonParams(map);
            }
        }, Task.EXECUTOR_IO).continueWith(new TaskCallback<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                String params = task.getResult();
                if (TextUtils.isEmpty(params)) {
                    Logger.debug("eventAction params->error");
                    return null;
                } else {
                    buildActionEvent(getContext(), actionKey, params);
                    return null;
                }
            }
        }, Task.EXECUTOR_MAIN);
    }

    private static boolean isUploadAllowed() {
        return true;
    }

    /**
     * Double-checked locking. The instance serves as the WriteCallback for listener writes.
     */
    private static AnalysisManager getInstance() {
        if (instance == null) {
            synchronized (AnalysisManager.class) {
                if (instance == null) {
                    instance = new AnalysisManager();
                }
            }
        }
        return instance;
    }

    private static String getDeviceId() {
        return UuidUtils.getUuid();
    }

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * Logged-in users get the UUID from UuidUtils, and others get LocaleInfo's device id. The key
     * is computed afresh at each write and upload, so a login change in between points the upload
     * at a different key.
     */
    private static String getLogFileKey() {
        String uuid = getDeviceId();
        if (!isAnalysisEnabled()) {
            return LocaleInfo.getDeviceId();
        }
        return uuid;
    }

    private static String getOsTag() {
        String version = AppInfoUtil.getOsVersion();
        StringBuilder result = new StringBuilder().append("Android_");
        if (TextUtils.isEmpty(version)) {
            // An empty OS version yields "Android_Unknow".
            version = "Unknow";
        }
        return result.append(version).toString();
    }

    @Override
    public void onWriteSuccess() {
        // Runs after a listener write, so each flush at MAX_COUNT is followed by an upload
        // attempt.
        Logger.debug("onWriteFileSuccess");
        uploadAnalysis();
    }
}
