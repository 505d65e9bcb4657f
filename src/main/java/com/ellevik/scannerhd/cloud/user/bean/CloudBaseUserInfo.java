/*
 * Carries the usercode, token and API domain for a cloud user. CloudUserInfo extends this class,
 * so these three fields travel with every full profile.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

public class CloudBaseUserInfo extends BaseRequestProguardEntity implements Serializable {
	private static final long serialVersionUID = 180700389429344709L;
	private String usercode;
	private String token;
	private String api_domain;

	public String getApi_domain() {
		return api_domain;
	}

	public String getToken() {
		return token;
	}

	public String getUsercode() {
		return usercode;
	}

	/**
	 * Copies only the three base fields from the argument into this object. A null argument leaves
	 * this object unchanged. Extra fields on a CloudUserInfo argument are not copied.
	 */
	public void saveCloudBaseUserInfo(CloudBaseUserInfo cloudBaseUserInfo) {
		if (cloudBaseUserInfo != null) {
			this.usercode = cloudBaseUserInfo.getUsercode();
			this.token = cloudBaseUserInfo.getToken();
			this.api_domain = cloudBaseUserInfo.getApi_domain();
		}
	}

	public void setApi_domain(String api_domain) {
		this.api_domain = api_domain;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
}
