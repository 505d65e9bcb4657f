package com.ellevik.scannerhd.scanner.qrcode.decode.result;

/**
 * 网页登录二维码中的登录信息：登录 id 和二维码生成时间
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
