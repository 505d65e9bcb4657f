/*
 * Minimal cloud account identity made of a user code, an auth token and an API domain, used as the
 * base of the fuller user profile class.
 */
package com.ellevik.scannerhd.core.user.bean;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

public class CloudBaseUserInfo extends BaseRequestProguardEntity implements Serializable {
    private static final long serialVersionUID = 180700389429344709L;
    private String usercode;
    private String token;
    private String api_domain;

    /**
     * Copies all three fields from the given info into this one, overwriting them even with nulls;
     * a null argument leaves this object unchanged.
     */
    public void saveCloudBaseUserInfo( CloudBaseUserInfo userInfo){
        if (null!= userInfo){
            usercode = userInfo.getUsercode();
            token = userInfo.getToken();
            api_domain = userInfo.getApi_domain();
        }

    }

    public String getApi_domain() {
        return api_domain;
    }

    public String getToken() {
        return token;
    }

    public String getUsercode() {
        return usercode;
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
