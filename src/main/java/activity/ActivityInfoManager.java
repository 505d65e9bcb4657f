/*
 * Keeps one in-memory activity collection shared by static methods. It fills that collection first
 * from the local store and then from the server, and tells registered listeners each time data
 * arrives or is missing. loadCacheAndNet reads the store on a background thread, notifies
 * listeners on the UI thread, then calls fetchFromNet unless hasNetData is set. A successful
 * network result has its closed flags reconciled against the cached items by refresh key, replaces
 * the cached collection, is persisted in the background and is sent to listeners. The three
 * activity slots are addressed by key 0, 1 and 2 through getActivityItem, which openActivity and
 * setActivityClosed also use.
 */
package activity;

import app.file.CollectionUtils;
import app.net.ResultCallback;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import app.navigation.NavigationManager;
import app.payment3.ScannerApi;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;
import user.store.ActivityCollectionStore;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 管理活动信息的缓存、网络获取与回调通知
 */
public class ActivityInfoManager {

    /**
     * 保存内存中的活动数据
     */
    private static volatile ActivityCollection cachedCollection;
    /**
     * 网络请求标识
     */
    private static volatile boolean hasNetData;

    /**
     * Listeners notified by notifyLoaded and notifyEmpty; entries stay here until removeCallback
     * is called.
     */
    private static List<ActivityInfoCallback> callbacks = new ArrayList<>();

    /**
     * Package-level entry to notifyEmpty, used from the cache-read continuation and from the
     * network callback.
     */
    static void notifyNoActivity() {
        notifyEmpty();
    }

    public static void addCallback(ActivityInfoManager.ActivityInfoCallback callback) {
        if (callback == null) {
            Logger.error("addGetActivityInfoCallBack callBack is null>error!");
            return;
        }
        // contains uses equals, so registering the same listener twice leaves one entry, and that
        // listener is called once per notification.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void reportVelreRixEnter(String from) {
        // No analytics event is sent for a null or empty source.
        if (!TextUtils.isEmpty(from)) {
            AnalysisManager.eventActionWithMap("velreRixEnter", AnalyticsParams.getFromParams(from));
        }
    }

    /**
     * 校正从服务端获取到的活动实体数据，比较刷新主键进行赋值
     *
     * @param activityCollection 网络数据集合
     */
    private static void adjustNetActivityCollection(ActivityCollection activityCollection) {
        Logger.debug("adjustmentNetActivityCollection");
        if (activityCollection == null) {
            Logger.warn("adjustmentNetActivityCollection activityCollection is null>warn!");
            return;
        }
        // Without a previous collection there is nothing to compare against, so the server's
        // closed flags are kept as received.
        if (cachedCollection == null) {
            Logger.warn("adjustmentNetActivityCollection mActivityCollection is null>warn!");
            return;
        }
        // Each of the three slots is reconciled on its own, so a changed refresh key in one slot
        // reopens only that slot.
        adjustActivityItem(activityCollection, 0);
        adjustActivityItem(activityCollection, 1);
        adjustActivityItem(activityCollection, 2);
    }

    /**
     * 校正网络获取到的活动的实体数据，保证关闭状态与实际一致，遵循以下原则
     * 1. 判断当前版本的活动是否与上一版本内存中得活动一致（通过refreshKey字段判断），如果不一致则重置关闭标识
     * 2. 当前版本活动与上一版本相同则保留上一版本的关闭标识
     *
     * @param netActivityCollection 网络获取到的活动实体
     * @param key                   标识
     */
    private static void adjustActivityItem(ActivityCollection netActivityCollection, int key) {
        final ActivityCollection.ActivityItem netFileListActivity = getActivityItem(netActivityCollection, key);
        final ActivityCollection.ActivityItem cacheFileListActivity = getActivityItem(cachedCollection, key);
        // Example: net key "v2" against cached "v2" copies the cached closed flag, so a banner the
        // user closed stays closed; net "v3" against cached "v2" sets it open again.
        if (hasSameRefreshKey(netFileListActivity, cacheFileListActivity)) {
            if (netFileListActivity != null && cacheFileListActivity != null) {
                netFileListActivity.setClosed(cacheFileListActivity.isClosed());
            } else {
                Logger.warn("adjustmentNetActivityCollection netFileListActivity or cacheFileListActivity is null>error!");
            }
        } else {
            if (netFileListActivity != null) {
                netFileListActivity.setClosed(false);
            }
        }
    }

    /**
     * 通知数据加载为空
     */
    private static void notifyEmpty() {
        // Listeners run on the calling thread; when called from loadCacheAndNet that is the UI
        // thread.
        if (CollectionUtils.isNotEmpty(callbacks)) {
            for (ActivityInfoManager.ActivityInfoCallback callback : callbacks) {
                if (callback != null) {
                    callback.onNoActivity();
                }
            }
        }
    }

    /**
     * 通知数据加载完成
     */
    private static void notifyLoaded(final ActivityCollection activityCollection) {
        if (CollectionUtils.isNotEmpty(callbacks)) {
            for (ActivityInfoManager.ActivityInfoCallback callback : callbacks) {
                if (callback != null) {
                    // The same collection object goes to every listener and is also the one held
                    // in cachedCollection, so a listener that changes it changes what the others
                    // see.
                    callback.onActivityLoaded(activityCollection);
                }
            }
        }

    }

    /**
     * 按标识取活动：0 文件列表，1 首页顶部，2 首页底部
     */
    private static ActivityCollection.ActivityItem getActivityItem(ActivityCollection activityCollection, int key) {
        String errorMessage;
        if (activityCollection == null) {
            errorMessage = "getActivityItemByKey activityCollection is null>error!";
            Logger.error(errorMessage);
            return null;
        }
        // Any key other than 0, 1 or 2 logs and yields null, which the callers treat as no
        // activity.
        if (key == 0) {
            return activityCollection.getFileListActivity();
        } else if (key == 1) {
            return activityCollection.getIndexTopActivity();
        } else if (key == 2) {
            return activityCollection.getIndexBottomActivity();
        } else {
            errorMessage = "getActivityItemByKey key=" + key + " not support>warn!";
            Logger.error(errorMessage);
            return null;
        }

    }

    /**
     * 获得缓存数据和网络数据
     */
    public static void loadCacheAndNet() {
        Logger.debug("getCacheAndNet");
        // The store is read off the main thread; the continuation is scheduled on the UI thread so
        // listeners are called there.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                cachedCollection = ActivityCollectionStore.getActivityCollection();
                Logger.debug("ActivityInfoModel", ". + mActivityCollection:" + cachedCollection.getIndexTopActivity());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                //缓存读取完成
                if (cachedCollection != null) {
                    // A listener can receive onActivityLoaded twice in one load: once with the
                    // stored copy here and again with the server copy after fetchFromNet succeeds.
                    notifyLoaded(cachedCollection);
                } else {
                    ActivityInfoManager.notifyNoActivity();
                }

                //如果请求过数据则不再请求
                if (hasNetData) {
                    Logger.debug("getCacheAndNet isHaveGetDataFromNet=" + hasNetData);
                    return null;
                }

                //从网络获取
                fetchFromNet();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 从网络获取
     */
    private static void fetchFromNet() {
        Logger.debug("getDataFromNet");
        // Each override below calls the super method before doing its own work.
        ScannerApi.getActivityCollection(BaseApplication.getInstance(), new ResultCallback<BaseEntity<ActivityCollection>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<ActivityCollection> result) {
                super.onRequestFinished(result);
                // Listeners are told there is no activity whenever this callback fires; hasNetData
                // is left unchanged, so a later loadCacheAndNet requests again.
                ActivityInfoManager.notifyNoActivity();
                Logger.error("getDataFromNet:network error!");
            }

            @Override
            public void onSuccess(BaseEntity<ActivityCollection> result) {
                super.onSuccess(result);
                // A null result or payload flows on as null: adjustment returns early, the cache
                // is cleared, null is saved and listeners receive onActivityLoaded with null.
                ActivityCollection activityCollection = result == null ? null : result.getPayload();
                //进行网络请求数据校正
                adjustNetActivityCollection(activityCollection);
                // Set before the cache is replaced; from now on loadCacheAndNet skips the request
                // until setHasNetData(false) is called.
                hasNetData = true;
                //进行内存存储
                cachedCollection = activityCollection;
                //进行持久化存储
                saveCollection(activityCollection);

                //进行网络数据回调
                notifyLoaded(activityCollection);
            }
        });
    }


    /**
     * 跳转至活动页面
     */
    public static void openActivity(Context context, int key) {
        // Looks in the in-memory cache only; before any load finishes this is null and nothing
        // opens.
        ActivityCollection.ActivityItem activityItem = getActivityItem(cachedCollection, key);
        // Only the index-top slot (key 1) asks the web page to require the template.
        gotoActivityPage(context, activityItem, key == 1);
    }

    /**
     * 跳转页面
     *
     * @param from 跳转的页面
     */
    private static void gotoActivityPage(Context from, ActivityCollection.ActivityItem activityItem, boolean isRequireTemplate) {
        if (activityItem == null) {
            Logger.error("gotoActivityPage activityItem is null>error!");
            return;
        }
        String jumpUrl = activityItem.getJumpUrl();
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }

        // The jump URL is first tried as an in-app route; a value the router does not handle is
        // opened as a web page instead.
        boolean isvalidScheme = NavigationManager.getInstance().setRoutePath(jumpUrl).handleRoutePath();

        if (!isvalidScheme) {
            VipManager.openVipWebPage(from, "", jumpUrl, isRequireTemplate, "");
        }
    }

    /**
     * 比较网络请求的数据和缓存中的数据刷新主键是否一致
     *
     * @param netFileListActivity   网络请求数据
     * @param cacheFileListActivity 缓存数据
     * @return 是否一致
     */
    private static boolean hasSameRefreshKey(ActivityCollection.ActivityItem netFileListActivity, ActivityCollection.ActivityItem cacheFileListActivity) {
        if (netFileListActivity == null) {
            return false;
        }
        if (cacheFileListActivity == null) {
            return false;
        }

        final String netRefreshKey = netFileListActivity.getRefreshKey();
        final String cacheRefreshKey = cacheFileListActivity.getRefreshKey();
        // An empty or null net key never matches, so such an item is always reopened by
        // adjustActivityItem.
        return !TextUtils.isEmpty(netRefreshKey) && netRefreshKey.equals(cacheRefreshKey);
    }


    /**
     * 定义获取活动信息的回调接口
     */
    public interface ActivityInfoCallback {

        void onActivityLoaded(ActivityCollection activityCollection);

        void onNoActivity();

    }


    public static void removeCallback(ActivityInfoCallback callback) {
        if (callback == null) {
            Logger.error("removeGetActivityInfoCallBack callBack is null>error!");
            return;
        }
        // Removing a listener that was never added leaves the list unchanged.
        callbacks.remove(callback);
    }

    /**
     * 将从服务器获取到的数据持久化存储在本地
     *
     * @param activityCollection 服务端返回数据实体
     */
    private static void saveCollection(final ActivityCollection activityCollection) {
        // Runs in the background and is not awaited; the caller goes on to notify listeners right
        // away.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                ActivityCollectionStore.saveActivityCollection(activityCollection);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private static void setItemClosed(ActivityCollection.ActivityItem activityItem, boolean isActivityClose) {
        if (activityItem == null) {
            Logger.warn("setActivityClosed activityItem is null>warn!");
            return;
        }
        // The flag is changed on the shared cached item at once; then the whole cached collection,
        // not just this item, is written back in the background.
        activityItem.setClosed(isActivityClose);
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                ActivityCollectionStore.saveActivityCollection(cachedCollection);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public static void setActivityClosed(boolean isClosed, int key) {
        // Reads from the in-memory cache, so before the cache is loaded the call only logs a
        // warning and nothing is saved.
        ActivityCollection.ActivityItem activityItem = getActivityItem(cachedCollection, key);
        setItemClosed(activityItem, isClosed);
    }

    /**
     * Setting false lets the next loadCacheAndNet query the server again; true makes it stop after
     * the stored copy.
     */
    public static void setHasNetData(boolean hasNetData) {
        ActivityInfoManager.hasNetData = hasNetData;
    }
}
