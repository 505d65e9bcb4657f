/*
 * VIP-related subset of a user's data: level, VIP type, expiry, days, invite code, VIP and payment
 * URLs, plus uid and uid_int. Instances are built either with the no-argument constructor and
 * setters, or with the seven-argument constructor that CloudUserInfo.createUserVipInfo calls.
 * isUserVip decides membership from user_level alone.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

/**
 * pay信息中的 UserInfo 部分 信息
 */
public class UserVipInfo extends BaseRequestProguardEntity implements Serializable {
	private static final long serialVersionUID = -6443196172049547688L;

	/**
	 * Level codes held in user_level; isUserVip compares only against USER_LEVER_COMMON.
	 */
	public final static int USER_LEVER_COMMON = 1;
	public final static int USER_LEVER_VIP = 2;

	/**
	 * Type codes meant for vip_type. No member of this class checks that vip_type falls in 1 to 5.
	 */
	public final static int VIP_TYPE_TEMP = 1;
	public final static int VIP_TYPE_ONE_MONTH = 2;
	public final static int VIP_TYPE_CONTINUE_MONTH = 3;
	public final static int VIP_TYPE_YEAR = 4;
	public final static int VIP_TYPE_PERMERNENT = 5;

	private String uid; //加密串
	private String uid_int; //非加密串
	private String invite_code;
	private int vip_days;
	private String vip_url;
	private int user_level;
	private long vip_expired_in;
	private int vip_type;
	private String payment_url;

	public UserVipInfo() {

	}

	/**
	 * The parameter order differs from the field order and mixes ints with strings. Callers must
	 * match positions exactly, because swapping user_level, vip_type or vip_days still compiles.
	 * uid and uid_int are left null.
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
	 * Any level above 1 counts as VIP: 2 or 3 give true, while 1 and an unset 0 give false.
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
