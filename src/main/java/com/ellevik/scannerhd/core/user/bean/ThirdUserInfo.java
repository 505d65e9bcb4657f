package com.ellevik.scannerhd.core.user.bean;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

/**
 * 绑定的第三方账号：type 为 "1" 微信，"2" Facebook，"3" Google
 */
public class ThirdUserInfo extends BaseRequestProguardEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String nickname;

    public String getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }
}
