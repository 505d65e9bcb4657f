/*
 * Records user actions as local event files and uploads them to the server. Each eventAction*
 * entry point passes an action key, with optional parameters, to buildActionEvent. That method
 * builds an integer-keyed record on Task.BACKGROUND_EXECUTOR and hands it to EventWriter under a
 * per-user path. A shared static counter counts recorded actions. Once it reaches ACTION_LIMIT,
 * the next write is made with this singleton as its callback, and its onWriteSuccess calls
 * uploadAnalysis. uploadAnalysis sends the stored file through AnalysisStorage and ServerApi.
 * Privacy-consent checks in uploadAnalysis and buildActionEvent stop both writing and uploading.
 */
package analytics.labels;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import analytics.AnalyticsManager;
import analytics.storage.AnalysisStorage;
import analytics.storage.EventWriter;
import api.ServerApi;
import app.file.AppInfoUtil;
import app.file.LocaleInfo;
import app.gson.GsonUtils;
import app.net.ResultCallback;
import app.privacy.PrivacyPolicyPresenter;
import user.UserManager;
import app.user.UuidUtils;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class AnalysisManager implements AnalysisStorage.WriteCallback {

    /**
     * Keys of the record built by buildEventParams; KEY_ACTION (0) holds the action key and
     * KEY_PARAMS (4) the quoted parameter string.
     */
    public static int KEY_TIME = 1;
    public static int KEY_DEVICE = 2;
    public static int KEY_OS = 3;
    public static int KEY_PARAMS = 4;
    public static int KEY_ACTION = 0;
    /**
     * Raised once per buildActionEvent call that passes its guards, and zeroed when a write with
     * the upload callback is started.
     */
    private static int actionCount = 0;
    private static final int ACTION_LIMIT = 20;
    private static AnalysisManager instance;

    private static String getPlatformTag() {
        String version = AppInfoUtil.getOsVersion();
        // An empty OS version becomes the fixed fallback, so the tag always has a suffix after
        // "Android_".
        version = TextUtils.isEmpty(version) ? "Unknow" : version;
        return "Android_" + version;
    }

    private static String toJsonParams(HashMap<String, Object> params) {
        // A null or empty map yields "", which eventActionWithMap treats as "nothing to record".
        if (params == null || params.size() <= 0) {
            return "";
        }
        return GsonUtils.getOrdinaryGson().toJson(params);
    }

    private static long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }


    /**
     * Despite the name, the result is the logged-in state from UserManager; getUploadPath uses it
     * to choose between the UUID and the device id.
     */
    private static boolean isPrivacyAgreed() {
        return UserManager.getInstance().isLoggedIn();
    }

    private static boolean reachedUploadLimit() {
        return actionCount >= ACTION_LIMIT;
    }

    /**
     * The result depends only on the shared counter; actionKey does not affect it.
     */
    private static boolean needsWriteListener(String actionKey) {
        return reachedUploadLimit();
    }

    private static synchronized void resetActionCount() {
        actionCount = 0;
    }

    static void runUploadTask() {
        uploadAnalysisFile();
    }

    private static synchronized void incrementActionCount() {
        actionCount++;
    }

    /**
     * Returns silently while the privacy dialog still has to be shown; otherwise it queues
     * uploadAnalysisFile on a background thread and returns at once.
     */
    public static void uploadAnalysis() {
        if (PrivacyPolicyPresenter.shouldShowPrivacy()) {
            Logger.debug("AnalysisManager:analysisUpload user privacy not agree!");
            return;
        }
        if (!isAnalysisEnabled()) {
            Logger.debug("AnalysisManager isAnalsUpload ->false");
            return;
        }
        // The upload is handed to Task.call with Task.BACKGROUND_EXECUTOR rather than run within this call.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                runUploadTask();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 收集用户的行为信息存储在本地；
     *
     * @param actionKey 用户行为的key
     * @param params   参数
     */
    private static void buildActionEvent(final Context context, final String actionKey, final String params) {
        // Events are neither counted nor written until the privacy policy has been accepted.
        if (PrivacyPolicyPresenter.shouldShowPrivacy()) {
            return;
        }
        if (context == null) {
            Logger.debug("buildActionEvent context ->error");
            return;
        }
        // Logs a full stack trace of the caller on every recorded event.
        Logger.debug("BuryPointManager", "buildActionEvent: "
                + Log.getStackTraceString(new Throwable()));
        // Counted on the calling thread before the background task starts, so several quick calls
        // can push the count past ACTION_LIMIT before any continuation checks it.
        incrementActionCount();
        Task.call(new Callable<HashMap<Integer, String>>() {
            @Override
            public HashMap<Integer, String> call() {
                // The timestamp and platform tag are taken when the background task runs, not when
                // the event was requested.
                return buildEventParams(actionKey, getCurrentTimeSeconds(), getPlatformTag(), AppInfoUtil.getVersionName(context), params);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<HashMap<Integer, String>, Object>() {
            @Override
            public Object then(Task<HashMap<Integer, String>> task) {
                HashMap<Integer, String> eventMap = task.getResult();
                if (eventMap == null) {
                    return null;
                }
                // Example: the 20th counted event leaves actionCount at 20, so its continuation
                // takes the else branch, zeroes the count, and writes with the callback that
                // triggers an upload.
                if (!needsWriteListener(actionKey)) {
                    // 记录 写文件 的事件
                    EventWriter.write(context, eventMap, getUploadPath());
                } else {
                    Logger.warn("buildActionEvent needWriteListener!!!!");
                    // 记录 写文件 的事件
                    resetActionCount();
                    // On success, this instance's onWriteSuccess calls uploadAnalysis.
                    EventWriter.writeWithCallback(context, eventMap, getUploadPath(), getInstance());
                }
                return null;
            }
        });
    }

    /**
     * Example: ("appOpen", 1700000000, "Android_13", "2.1", "") gives {0:"appOpen",
     * 1:"1700000000", 2:"\"Android_13\"", 3:"2.1", 4:"''"}. The device tag is double-quoted and
     * params single-quoted; the KEY_OS slot holds the app version name.
     */
    private static HashMap<Integer, String> buildEventParams(String actionKey, long timeSeconds, String platformTag, String appVersion, String params) {
        HashMap<Integer, String> hashMap = new HashMap<>();
        hashMap.put(KEY_ACTION, actionKey);
        hashMap.put(KEY_TIME, timeSeconds + "");
        hashMap.put(KEY_DEVICE, "\"" + platformTag + "\"");
        hashMap.put(KEY_OS, appVersion);
        if (!TextUtils.isEmpty(params)) {
            hashMap.put(KEY_PARAMS, "'" + params + "'");
        } else {
            hashMap.put(KEY_PARAMS, "''");
        }
        return hashMap;
    }

    /**
     * 是否需要上传
     *
     * @return true 需要
     */
    private static boolean hasAnalysisFile() {

        AnalysisStorage instance = AnalysisStorage.getInstance();
        return instance.hasFile(getAppContext(), getUploadPath());
    }

    /**
     * 上传分析文件
     */
    private static void uploadAnalysisFile() {

        // Without a stored file for the current upload path, nothing is sent.
        if (!hasAnalysisFile()) {
            Logger.debug("AnalysisManager checkAnalysisUpFile ->false");
            return;
        }
        AnalysisStorage instance = AnalysisStorage.getInstance();
        // AnalysisStorage supplies the file path and a result callback; the server request below
        // reports back through that callback.
        instance.upload(getAppContext(), getUploadPath(), new AnalysisStorage.UploadCallback() {
            @Override
            public void onUpload(Context context, String filePath, final AnalysisStorage.UploadResultCallback resultCallback) {

                //上传分析文件
                ServerApi.reportEvent(filePath, "1.1", context, new ResultCallback<BaseEntity<Object>>(context, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<Object> result) {
                        super.onSuccess(result);
                        Logger.debug("AnalysisManager->upload->Success");
                        resultCallback.onSuccess();
                    }

                    @Override
                    public void onRequestFinished(BaseEntity<Object> result) {
                        Logger.debug("AnalysisManager->upload->Fail");
                        resultCallback.onFailure();
                    }

                });
            }
        });

    }

    /**
     * Sends the event to AnalyticsManager with an empty map, then records it locally with empty
     * params.
     */
    public static void eventAction(final String actionKey) {
        if (!isAnalysisEnabled()){
            return;
        }
        Logger.debug("eventAction actionKey =" + actionKey);
        if (TextUtils.isEmpty(actionKey)) {
            Logger.debug("eventAction actionKey->error");
            return;
        }
        AnalyticsManager.getInstance().sendEvent(actionKey, new HashMap<String, Object>());
        buildActionEvent(getAppContext(), actionKey, "");
    }

    /**
     * A null map is forwarded as is to AnalyticsManager and recorded locally with empty params. A
     * non-null map is turned into JSON first.
     */
    public static void eventActionWithMap(final String actionKey, final HashMap<String, Object> map) {

        if (!isAnalysisEnabled()){
            return;
        }
        if (map != null) {
            Logger.debug("eventAction actionKey =" + actionKey + ",map=" + map.toString());
        }
        if (TextUtils.isEmpty(actionKey)) {
            Logger.debug("eventAction actionKey->error");
            return;
        }
        AnalyticsManager.getInstance().sendEvent(actionKey, map);

        if (map == null) {
            buildActionEvent(getAppContext(), actionKey, "");
            return;
        }
        // JSON is built through Task.BACKGROUND_EXECUTOR, and the event is recorded in a continuation on Task.UI_THREAD_EXECUTOR.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return toJsonParams(map);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> param) {
                String params = param.getResult();
                // An empty, non-null map serialises to "" and is dropped here, so it is sent to
                // AnalyticsManager but never written locally.
                if (TextUtils.isEmpty(params)) {
                    Logger.debug("eventAction params->error");
                    return null;
                } else {
                    buildActionEvent(getAppContext(), actionKey, params);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Records only to the local file and makes no AnalyticsManager call. Both branches below
     * record the event, with an empty paramsJson turned into "".
     */
    public static void eventActionObject(final String actionKey, final String paramsJson) {

        if (!isAnalysisEnabled()){
            return;
        }
        Logger.debug("eventActionObject actionKey =" + actionKey);

        if (TextUtils.isEmpty(actionKey)) {
            Logger.debug("eventAction actionKey->error");
            return;
        }
        if (TextUtils.isEmpty(paramsJson)) {
            buildActionEvent(getAppContext(), actionKey, "");
        } else {
            buildActionEvent(getAppContext(), actionKey, paramsJson);
        }

    }


    /**
     * Always returns true, so the enablement checks in the entry points never stop an event.
     */
    private static boolean isAnalysisEnabled() {
        return true;
    }



    /**
     * The lazily created singleton is used only as the write callback in buildActionEvent.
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

    private static String getUserId() {
        return UuidUtils.getUuid();
    }

    private static Context getAppContext() {
        return BaseApplication.getInstance();
    }

    @Override
    public void onWriteSuccess() {
        Logger.debug("onWriteFileSuccess");
        // Runs after a write started with the callback; the privacy check in uploadAnalysis still
        // applies.
        uploadAnalysis();
    }

    /**
     * The returned id is used as the storage path for writing, checking and uploading. It is the
     * UUID when logged in and the device id otherwise, so logging in or out switches which file is
     * used.
     */
    private static String getUploadPath() {
        String userId = getUserId();
        if (!isPrivacyAgreed()) {
            // not logged in: use the device id
            userId = LocaleInfo.getDeviceId();
        }
        return userId;
    }
}
