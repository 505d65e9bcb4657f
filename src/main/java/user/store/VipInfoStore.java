/*
 * Keeps vip-related values, a UserVipInfo and a reward-pop hidden flag, in a KeyValueStore rooted
 * at vip_dir under the app's internal files directory. getVipDir is protected so that
 * ActivityCollectionStore stores its entry in the same place.
 */
package user.store;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;

import app.file.StorageUtils;
import cache.KeyValueStore;

import java.io.File;

/**
 * vip info store
 */
public class VipInfoStore {

    /**
     * 获取默认的vip存储目录文件
     *
     * @return 目录文件
     */
    protected static File getVipDir() {
        Context context = BaseApplication.getInstance();
        return createVipDir(context);
    }

    /**
     * 创建一个vip目录文件
     *
     * @param context 上下文
     * @return vip目录文件
     */
    private static File createVipDir(Context context) {
        // Each call rebuilds the path and creates the directory if it does not exist.
        File vipInfoDir = new File(StorageUtils.getInternalFilesDir(context), File.separator + "vip_dir");
        if (!vipInfoDir.exists()) {
            vipInfoDir.mkdirs();
        }
        return vipInfoDir;

    }

    /**
     * 保存邀请弹窗是否显示
     *
     * @param isHidden 是否不显示
     */
    public static void setRewardPopHidden(boolean isHidden) {
        // The 100L makes the product a long: 100 × 365 × 24 × 60 × 60 is 3,153,600,000, beyond
        // int's maximum of 2,147,483,647.
        KeyValueStore.get(getVipDir()).put("tag_not_show_reward_pop", isHidden, 100L * 365 * 24 * 60 * 60);
    }

    /**
     * 获取本地保存的邀请弹窗显示信息
     */
    public static boolean isRewardPopHidden() {
        Object reward = KeyValueStore.get(getVipDir()).getAsObject("tag_not_show_reward_pop");
        // A missing or non-Boolean entry reads as false.
        if (reward != null && reward instanceof Boolean) {
            return (boolean) reward;
        }
        return false;
    }


    /**
     * 获取本地保存的vip信息
     */
    public static UserVipInfo getVipInfo() {
        Object reward = KeyValueStore.get(getVipDir()).getAsObject("tag_user_vip_info");
        if (reward != null && reward instanceof UserVipInfo) {
            return (UserVipInfo) reward;
        }
        return null;
    }

    /**
     * 保存vip信息
     *
     * @param userVipInfo 用户vip信息
     */
    public static void saveVipInfo(UserVipInfo userVipInfo) {
        // Passing null deletes the stored info, so getVipInfo then returns null.
        if (userVipInfo == null) {
            KeyValueStore.get(getVipDir()).remove("tag_user_vip_info");
        } else {
            KeyValueStore.get(getVipDir()).put("tag_user_vip_info", userVipInfo, 100L * 365 * 24 * 60 * 60);
        }
    }
}
