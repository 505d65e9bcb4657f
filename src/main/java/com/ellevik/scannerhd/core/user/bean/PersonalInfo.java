/*
 * Bundles the parts of a personal-info response: the cloud user profile, the list of bound
 * third-party accounts, disk quota, and the email-binding reward values. It only carries data.
 * Callers reach the profile, quota and bind list through it and must handle any of them being null
 * when unset.
 */
package com.ellevik.scannerhd.core.user.bean;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;
import java.util.List;

/**
 * @desc : 用户中心的个人信息接口请求回来的数据entity
 */
public class PersonalInfo extends BaseRequestProguardEntity implements Serializable {

    private static final long serialVersionUID = 5240264361114324314L;
    /**
     * These are the reward amount and reward days for binding an email, stored as plain ints with
     * no unit given in this class.
     */
    private int email_bind_reward;
    private int email_bind_reward_days;
    private List<ThirdUserInfo> user_bind_list;
    private CloudUserInfo user_info;
    /**
     * Holds a DiskInfo whose isOverSpace performs the quota check; it is null until set.
     */
    private DiskInfo mDisk_info;

    public int getEmail_bind_reward() {
        return email_bind_reward;
    }

    public int getEmail_bind_reward_days() {
        return email_bind_reward_days;
    }

    public List<ThirdUserInfo> getUser_bind_list() {
        return user_bind_list;
    }

    public CloudUserInfo getUser_info() {
        return user_info;
    }

    public DiskInfo getmDisk_info() {
        return mDisk_info;
    }

    public void setEmail_bind_reward(int email_bind_reward) {
        this.email_bind_reward = email_bind_reward;
    }

    public void setEmail_bind_reward_days(int email_bind_reward_days) {
        this.email_bind_reward_days = email_bind_reward_days;
    }

    public void setUser_bind_list(List<ThirdUserInfo> user_bind_list) {
        this.user_bind_list = user_bind_list;
    }

    public void setUser_info(CloudUserInfo user_info) {
        this.user_info = user_info;
    }

    public void setmDisk_info(DiskInfo mDisk_info) {
        this.mDisk_info = mDisk_info;
    }
}
