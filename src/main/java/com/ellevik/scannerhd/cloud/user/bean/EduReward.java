/*
 * Holds a reward day count and a share URL, and implements Serializable so instances can be
 * written with Java serialization.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import java.io.Serializable;

/**
 * 教育奖励信息
 */
public class EduReward implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 8951180216179593755L;

    private int reward_days;
    private String share_url;

    public int getReward_days() {
        return reward_days;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setReward_days(int reward_days) {
        this.reward_days = reward_days;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
