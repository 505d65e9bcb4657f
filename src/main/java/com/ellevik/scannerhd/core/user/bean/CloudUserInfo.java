/*
 * Full cloud user profile that extends the base identity with contact details, VIP status,
 * remaining durations, invite and payment links and login type. createUserVipInfo copies seven of
 * these fields into a new UserVipInfo. Every other member is a plain getter or setter with no
 * checks.
 */
package com.ellevik.scannerhd.core.user.bean;

import java.io.Serializable;

public class CloudUserInfo extends CloudBaseUserInfo implements Serializable {

    /**
     * This class keeps its own serialVersionUID, separate from the superclass's; both must stay
     * stable for stored instances to deserialize.
     */
    private static final long serialVersionUID = 8280606376494921036L;
    private String avatar;
    private String nickname;
    private String phone;
    private String email;
    private String country_code;
    private String disk_host;
    // 用户vip 截止日期
    private long vip_expired_in;
    private int identity_tag;
    //用户vip等级
    private int user_level;
    /**
     * Three remaining-duration counters are kept apart: total, regular and trial. Nothing in this
     * class relates them or sums them.
     */
    private long total_remain_duration;
    private long remain_duration;
    /**
     * uid and uid_int are both Strings; uid_int is never parsed in this class.
     */
    private String uid;
    private int vip_type;
    private long trail_remain_duration;
    private String invite_code;
    /**
     * vip_days, vip_url and payment_url are passed to UserVipInfo together with user_level,
     * vip_expired_in, vip_type and invite_code.
     */
    private int vip_days;
    private String vip_url;
    private String payment_url;
    private String uid_int;
    //登录类型
    private String login_type;

    /**
     * Returns a new UserVipInfo on every call, so a caller that keeps one will not see later
     * setter calls on this profile.
     */
    public UserVipInfo createUserVipInfo() {
        // The argument order must match the UserVipInfo constructor: level, expiry, type, invite
        // code, days, VIP URL, payment URL. Swapping the two URLs or two int values would still
        // compile but would mislabel the data.
        return new UserVipInfo(user_level, vip_expired_in, vip_type, invite_code, vip_days, vip_url, payment_url);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDisk_host() {
        return disk_host;
    }

    public String getEmail() {
        return email;
    }

    public int getIdentity_tag() {
        return identity_tag;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public String getPhone() {
        return phone;
    }

    public long getRemain_duration() {
        return remain_duration;
    }

    public long getTotal_remain_duration() {
        return total_remain_duration;
    }

    public long getTrail_remain_duration() {
        return trail_remain_duration;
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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setDisk_host(String disk_host) {
        this.disk_host = disk_host;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdentity_tag(int identity_tag) {
        this.identity_tag = identity_tag;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemain_duration(long remain_duration) {
        this.remain_duration = remain_duration;
    }

    public void setTotal_remain_duration(long total_remain_duration) {
        this.total_remain_duration = total_remain_duration;
    }

    public void setTrail_remain_duration(long trail_remain_duration) {
        this.trail_remain_duration = trail_remain_duration;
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
