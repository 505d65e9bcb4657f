/*
 * Holds no fields, so isSuccess returns true on every call.
 */
package com.ellevik.scannerhd.cloud.user.bean;

/**
 * 恢复包删除情况
 */
public class CloudRecoverDeleteResult {

    public boolean isSuccess() {
        return true;
    }
}
