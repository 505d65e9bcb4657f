/*
 * Pairs a user's disk space and used space with the owning usercode. Both sizes are strings, so
 * callers must parse them before doing arithmetic. A missing value is null, not 0.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

public class DiskInfo extends BaseRequestProguardEntity implements Serializable {

	private static final long serialVersionUID = 916555922601340517L;
	private String disk_space;
	private String disk_used;
	private String usercode;

	public String getDisk_space() {
		return disk_space;
	}

	public String getDisk_used() {
		return disk_used;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setDisk_space(String disk_space) {
		this.disk_space = disk_space;
	}

	public void setDisk_used(String disk_used) {
		this.disk_used = disk_used;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
}
