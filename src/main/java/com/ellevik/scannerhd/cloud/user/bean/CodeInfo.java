package com.ellevik.scannerhd.cloud.user.bean;

import java.io.Serializable;

/**
 * 发送验证码的返回信息
 */
public class CodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public String getCode() {
        return code;
    }
}
