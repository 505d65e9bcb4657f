/*
 * Persists a single PersonalInfo object in a KeyValueStore kept in the cloud_personal_info folder
 * of the app's internal files directory, under a key of the same name. The folder is created on
 * first use.
 */
package user.store;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import app.file.StorageUtils;
import cache.KeyValueStore;

import java.io.File;

/**
 * 个人信息存储
 */
public class PersonalInfoStore {

    /**
     * 获取个人信息存储目录
     *
     * @param context 上下文
     * @return 目录文件
     */
    private static File getPersonalInfoDir(Context context) {
        // The path is resolved and the directory created if absent on every call, so no read or
        // write depends on an earlier setup step.
        File vipInfoDir = new File(StorageUtils.getInternalFilesDir(context), File.separator + "cloud_personal_info");
        if (!vipInfoDir.exists()) {
            vipInfoDir.mkdirs();
        }
        return vipInfoDir;
    }


    /**
     * 获取默认的个人信息存储目录文件
     *
     * @return 个人信息目录文件
     */
    private static File getDefaultPersonalInfoDir() {
        return getPersonalInfoDir(BaseApplication.getInstance());
    }

    /**
     * 获取保存在本地的个人信息
     *
     * @return 个人信息
     */
    public static PersonalInfo getPersonalInfo() {
        Object reward = KeyValueStore.get(getDefaultPersonalInfoDir()).getAsObject("cloud_personal_info");
        // Anything missing, or anything that is not a PersonalInfo, reads as null.
        if (reward != null && reward instanceof PersonalInfo) {
            return (PersonalInfo) reward;
        }
        return null;
    }

    /**
     * 保存个人信息
     *
     * @param personalInfo 个人信息
     */
    public static void savePersonalInfo(PersonalInfo personalInfo) {
        // Unlike the vip stores, this has no null branch: the value goes straight to put.
        KeyValueStore.get(getDefaultPersonalInfoDir()).put("cloud_personal_info", personalInfo, 100L * 365 * 24 * 60 * 60);
    }

}
