/*
 * Stores one ActivityCollection under activity_collection in the KeyValueStore for the vip
 * directory, reusing getVipDir from VipInfoStore.
 */
package user.store;

import com.ellevik.scannerhd.core.user.bean.ActivityCollection;

import cache.KeyValueStore;

/**
 * 活动数据保存
 */
public class ActivityCollectionStore extends VipInfoStore {

    /**
     * 获取本地保存的活动入口
     */
    public static ActivityCollection getActivityCollection() {
        Object reward = KeyValueStore.get(getVipDir()).getAsObject("activity_collection");
        // Returns null when nothing is stored or when the stored object is of another type.
        if (reward != null && reward instanceof ActivityCollection) {
            return (ActivityCollection) reward;
        }
        return null;
    }


    /**
     * 保存活动入口
     *
     * @param activityCollection 活动入口
     */
    public static void saveActivityCollection(ActivityCollection activityCollection) {
        // Passing null removes the entry instead of storing null.
        if (activityCollection == null) {
            KeyValueStore.get(getVipDir()).remove("activity_collection");
        } else {
            KeyValueStore.get(getVipDir()).put("activity_collection", activityCollection, 100L * 365 * 24 * 60 * 60);
        }
    }
}
