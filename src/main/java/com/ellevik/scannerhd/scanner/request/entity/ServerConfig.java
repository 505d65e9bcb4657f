package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 网站配置文件 config.json 的内容
 */
public class ServerConfig {

    private int privacyVersion;

    public int getPrivacyVersion() {
        return privacyVersion;
    }
}
