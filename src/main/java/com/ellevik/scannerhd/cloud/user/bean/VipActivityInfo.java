/*
 * Holds one VIP activity's settings: expiry, id, image URL, page path, jump URL, a claimable-task
 * flag and top and bottom display switches. It is Serializable, and Gson maps each field to the
 * JSON key of the same name, except the two display switches, which read the longer
 * activity_*_show_switch keys.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * vip活动
 */
public class VipActivityInfo implements Serializable {

    /**
     * An explicit serialVersionUID keeps Java deserialization of stored instances working across
     * recompiles while the fields stay compatible.
     */
    private static final long serialVersionUID = -3432055380206801153L;

    // 活动过期时间
    private long activity_expired_in;
    // 活动id
    private String activity_id;
    // 活动图片地址
    private String activity_img_url;
    // 活动页面路径
    private String activity_path;
    // 活动底部展示开关
    @SerializedName(value = "activity_bottom_show_switch")
    private int bottom_show_switch;
    // 跳转链接
    private String jump_url;
    // 任务是否可领取
    private int task_can_receive;
    // 活动顶部展示开关
    @SerializedName(value = "activity_top_show_switch")
    private int top_show_switch;

    /**
     * Returned as a long exactly as set; nothing here converts it to a time or checks it against
     * the clock.
     */
    public long getActivity_expired_in() {
        return activity_expired_in;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_img_url() {
        return activity_img_url;
    }

    public String getActivity_path() {
        return activity_path;
    }

    /**
     * The switches and the task flag are plain ints; the class gives no meaning to any value, and
     * a key absent from the JSON leaves them at 0.
     */
    public int getBottom_show_switch() {
        return bottom_show_switch;
    }

    public String getJump_url() {
        return jump_url;
    }

    public int getTask_can_receive() {
        return task_can_receive;
    }

    public int getTop_show_switch() {
        return top_show_switch;
    }

    public void setActivity_expired_in(long activity_expired_in) {
        this.activity_expired_in = activity_expired_in;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setActivity_img_url(String activity_img_url) {
        this.activity_img_url = activity_img_url;
    }

    public void setActivity_path(String activity_path) {
        this.activity_path = activity_path;
    }

    /**
     * Setters keep the short Java names; only Gson's JSON mapping uses the annotated activity_*
     * keys.
     */
    public void setBottom_show_switch(int bottom_show_switch) {
        this.bottom_show_switch = bottom_show_switch;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setTask_can_receive(int task_can_receive) {
        this.task_can_receive = task_can_receive;
    }

    public void setTop_show_switch(int top_show_switch) {
        this.top_show_switch = top_show_switch;
    }
}
