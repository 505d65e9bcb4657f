/*
 * Holds a user's membership data: two id strings, a user level code, a VIP type code, an expiry
 * value, a day count, an invite code, and the vip_url and payment_url strings. It also defines int
 * constants for the level and type codes. It is a plain serializable bean with a no-arg
 * constructor, getters and setters. Its only logic is isUserVip, which compares the level with the
 * common-user code.
 */
package com.ellevik.scannerhd.core.user.bean;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

public class UserVipInfo extends BaseRequestProguardEntity implements Serializable {

    /**
     * Keeping this value fixed lets previously serialized instances still deserialize after the
     * class changes; changing it makes them fail.
     */
    private static final long serialVersionUID = -6443196172049547688L;

    // 普通用户
    public static final int USER_LEVER_COMMON = 1;
    // 会员用户
    public static final int USER_LEVER_VIP = 2;

    // 临时会员
    public static final int VIP_TYPE_TEMP = 1;
    // 1个月会员
    public static final int VIP_TYPE_ONE_MONTH = 2;
    // 连续包月
    public static final int VIP_TYPE_CONTINUE_MONTH = 3;
    // 年会员
    public static final int VIP_TYPE_YEAR = 4;
    // 永久会员
    public static final int VIP_TYPE_PERMERNENT = 5;
    // 3年会员
    public static final int VIP_TYPE_3_YEAR = 7;

    private String uid;
    private String uid_int;
    private int user_level;
    private long vip_expired_in;
    private int vip_type;
    private String invite_code;
    private int vip_days;
    private String vip_url;
    private String payment_url;

    public UserVipInfo() {
    }

    /**
     * uid and uid_int are not set here and stay null until their setters are called.
     */
    public UserVipInfo(int user_level, long vip_expired_in, int vip_type, String invite_code, int vip_days, String vip_url, String payment_url) {
        this.user_level = user_level;
        this.vip_expired_in = vip_expired_in;
        this.vip_type = vip_type;
        this.invite_code = invite_code;
        this.vip_days = vip_days;
        this.vip_url = vip_url;
        this.payment_url = payment_url;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public String getUid() {
        return uid;
    }

    public String getUid_int() {
        return uid_int;
    }

    public int getUser_level() {
        return user_level;
    }

    public int getVip_days() {
        return vip_days;
    }

    public long getVip_expired_in() {
        return vip_expired_in;
    }

    public int getVip_type() {
        return vip_type;
    }

    public String getVip_url() {
        return vip_url;
    }

    /**
     * Any level above 1 counts as a member, not only USER_LEVER_VIP: level 2 gives true and so
     * would an unknown level 3, while 0 (the default of an unset int field) or a negative level
     * gives false.
     */
    public boolean isUserVip() {
        return user_level > USER_LEVER_COMMON;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid_int(String uid_int) {
        this.uid_int = uid_int;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public void setVip_days(int vip_days) {
        this.vip_days = vip_days;
    }

    public void setVip_expired_in(long vip_expired_in) {
        this.vip_expired_in = vip_expired_in;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public void setVip_url(String vip_url) {
        this.vip_url = vip_url;
    }
}
