/*
 * Bundles account details in one object: the email-binding reward values, a list of ThirdUserInfo
 * entries, the CloudUserInfo profile and the DiskInfo record. Each part is held by reference and
 * returned as-is by its getter. Any part the source lacks stays null, or 0 for the two ints.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;
import java.util.List;

public class PersonalInfo extends BaseRequestProguardEntity implements Serializable {
	private static final long serialVersionUID = 5240264361114324314L;
	private int email_bind_reward;
	private int email_bind_reward_days;
	/**
	 * The setter stores the caller's list reference directly, so later changes to that list are
	 * visible through getUser_bind_list.
	 */
	private List<ThirdUserInfo> user_bind_list;
	private CloudUserInfo user_info;
	/**
	 * The m prefix is part of the field name, so name-based mapping expects the key "mDisk_info",
	 * and the accessors are getmDisk_info and setmDisk_info.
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
