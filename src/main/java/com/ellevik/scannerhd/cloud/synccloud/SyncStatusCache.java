/*
 * Caches each file's cloud sync status by path for list rows, and starts uploads through
 * ProjectSyncFileTask. getSyncStatus answers from the cache when it can. Otherwise it reads the
 * status store in the background, stores the answer, and calls back on the UI thread only if the
 * row's view still shows the same path. The cache is cleared when no user is logged in or the user
 * code changes. syncFile and syncFileNow run the same task: the first runs asynchronously and
 * turns the result into SyncListener calls, the second blocks and returns the result.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import user.UserManager;
import app.biz.BizLocator;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;
import executor.ExecutorManager;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class SyncStatusCache {

    /**
     * Empty at start, so the first check after launch counts as a user change.
     */
    private static String lastUserCode = "";
    /**
     * Key for the view tag that holds the path being looked up, used with View.setTag(int,
     * Object).
     */
    private static int syncTagKey = 0xff000003;
    /**
     * Guarded by the class lock. A key mapped to null means the lookup found no record, and it is
     * read as status 0.
     */
    private static HashMap<String, CloudSyncStatusPojo> statusCache = new HashMap<>();


    private static synchronized void clearCache() {
        try {
            statusCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface SyncStatusCallback {
        public void onStatus(int status);
    }

    public interface SyncListener {
        void onSuccess(String filePath);

        void onFailed(String filePath, String errorMeessage);

        void onOverSize(String filePath);
    }

    public static void getSyncStatus(final String filePath, final View view, final SyncStatusCallback callback) {
        if (callback == null) {
            Logger.error("getSyncStatus:getSyncStatusCallBack is null>error!");
            return;
        } else if ("help-cn-30".equals(filePath) || "help-cn".equals(filePath)) {
            // These two paths report status 1 without a lookup, even when no user is logged in.
            callback.onStatus(1);
            return;
        }

        if (!isLoggedIn()) {
            callback.onStatus(0);
            clearCache();
            return;
        }

        // Clears the cache on a user change but still goes on with the lookup below.
        if (!isSameUser()) {
            Logger.error("getSyncStatus:not same user and clean cache!!");
            clearCache();
        }

        boolean cached;
        CloudSyncStatusPojo cache;
        synchronized (SyncStatusCache.class) {
            // containsKey and get are read together under the lock, so a cached null can be told
            // apart from a missing key.
            cached = statusCache.containsKey(filePath);
            cache = statusCache.get(filePath);
        }
        if (cached) {
            if (cache != null) {
                callback.onStatus(cache.getStatus());
            } else {
                callback.onStatus(0);
            }
            return;
        }
        if (view != null) {
            // Tags the view with the path before the lookup. If the row is reused for another path
            // meanwhile, the tag changes and the late result is dropped.
            view.setTag(syncTagKey, filePath);
        }

        Task.call(new Callable<CloudSyncStatusPojo>() {
            @Override
            public CloudSyncStatusPojo call() {
                CloudSyncStatusPojo status = BizLocator.getUserBiz().findByPath(UserManager.getInstance().getUserCode(), filePath);
                // Stores even a null result, so the next call for this path answers 0 from the
                // cache without a lookup.
                putStatus(filePath, status);
                return status;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<CloudSyncStatusPojo, Object>() {
            @Override
            public Object then(Task<CloudSyncStatusPojo> task) {
                CloudSyncStatusPojo pojo = task.getResult();
                // Without a view there is no stale-row check to make
                if (view == null || filePath.equals(view.getTag(syncTagKey))) {
                    if (callback != null) {
                        callback.onStatus(pojo != null ? pojo.getStatus() : 0);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    private static boolean isSameUser() {
        DiskInfo diskInfo = UserManager.getInstance().getDiskInfo();
        // Missing disk info counts as a user change, so the cache is cleared on each call until
        // disk info appears.
        if (diskInfo == null) {
            return false;
        }
        String code = diskInfo.getUsercode();
        // Records the new code whenever it differs, so only the first call after a change clears
        // the cache.
        if (!TextUtils.isEmpty(lastUserCode) && lastUserCode.equals(code)) {
            return true;
        } else {
            lastUserCode = code;
            return false;
        }
    }

    public static boolean isSyncing(String filePath) {
        return AbstractSyncFileTask.isSyncing(filePath);
    }

    public static synchronized void removeStatus(String filePath) {
        statusCache.remove(filePath);
    }

    public static synchronized void putStatus(String filePath, CloudSyncStatusPojo status) {
        statusCache.put(filePath, status);
    }

    public static void syncDriveFile(final String filePath, final SyncListener listener) {
        syncFile(filePath, "drive", listener);
    }

    public static void syncFile(final String filePath, final String categoryName, final SyncStatusCache.SyncListener listener) {
        Task.call(new Callable<AbstractSyncFileTask.SyncResult>() {
            @Override
            public AbstractSyncFileTask.SyncResult call() {
                Context context = BaseApplication.getInstance();
                // Runs on the download executor with the shared in-progress check; a second call
                // for a path already syncing gets a null result.
                AbstractSyncFileTask task = new ProjectSyncFileTask(context, filePath, categoryName);
                return task.startSync(true);
            }
        }, ExecutorManager.getDownloadExecutor()).continueWith(new Continuation<AbstractSyncFileTask.SyncResult, Object>() {
            @Override
            public Object then(Task<AbstractSyncFileTask.SyncResult> task) {
                AbstractSyncFileTask.SyncResult result = task.getResult();
                if (listener == null) {
                    return null;
                }

                // A null result or a task error both give onFailed with an empty message.
                if (result == null || task.getError() != null) {
                    listener.onFailed(filePath, "");
                    return null;
                } else if (result.success) {
                    listener.onSuccess(filePath);
                } else if (result.errorCode == 1) {
                    listener.onOverSize(filePath);
                } else {
                    listener.onFailed(filePath, result.message);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Blocks the caller for the whole pipeline, and returns null when the path is already syncing.
     */
    public static AbstractSyncFileTask.SyncResult syncFileNow(String filePath) {
        Context context = BaseApplication.getInstance();
        AbstractSyncFileTask task = new ProjectSyncFileTask(context, filePath, "drive");
        return task.startSync(true);
    }
}
