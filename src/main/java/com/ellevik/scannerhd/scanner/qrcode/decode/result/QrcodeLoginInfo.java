/*
 * Holds, without changing them, the two values read from a login QR code, both kept as strings
 * exactly as given.
 */
package com.ellevik.scannerhd.scanner.qrcode.decode.result;

/**
 * 扫码登录二维码里的登录信息：会话 id 和签发时间。
 */
public class QrcodeLoginInfo {
    private final String id;
    private final String time;

    public QrcodeLoginInfo(String id, String time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }
}
