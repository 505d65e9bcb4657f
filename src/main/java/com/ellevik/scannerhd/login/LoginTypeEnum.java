/*
 * Names the four third-party login providers, one constant each.
 */
package com.ellevik.scannerhd.login;

/**
 * 第三方登录方式
 */
public enum LoginTypeEnum {
    WECHAT,
    FACEBOOK,
    GOOGLE,
    DROPBOX
}
