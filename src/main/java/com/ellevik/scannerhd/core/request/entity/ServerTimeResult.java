package com.ellevik.scannerhd.core.request.entity;

/**
 * 服务器时间接口返回的数据
 */
public class ServerTimeResult {

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
