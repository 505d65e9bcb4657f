/*
 * Full cloud user profile: it inherits usercode, token and api_domain from CloudBaseUserInfo and
 * adds contact, identity and VIP fields. The fields have no annotations, so their snake_case names
 * must match the keys of whatever populates them. createUserVipInfo takes the VIP-related fields
 * and builds a separate UserVipInfo snapshot. Later setter calls on this profile do not change a
 * snapshot that was already built.
 */
package com.ellevik.scannerhd.cloud.user.bean;

public class CloudUserInfo extends CloudBaseUserInfo {
	/**
	 * Java serialization checks this value, so changing it makes previously serialized profiles
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8280606376494921036L;
	private String avatar;
	private String country_code;
	private String disk_host;
	private String email;
	private String invite_code;
	private String uid_int;
	private String uid;
	private String phone;
	private String login_type;
	private String nickname;
	private int vip_days;
	private String vip_url;
	private int user_level;
	private long vip_expired_in;
	private int vip_type;
	private String payment_url;
	private int identity_tag;

	/**
	 * Passes seven fields to the UserVipInfo constructor in its positional order: level, expiry,
	 * type, invite code, days, VIP URL, payment URL. Three of these are ints, so swapping two of
	 * them would still compile. uid and uid_int are not passed, so both stay null in the returned
	 * object.
	 */
	public UserVipInfo createUserVipInfo() {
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
