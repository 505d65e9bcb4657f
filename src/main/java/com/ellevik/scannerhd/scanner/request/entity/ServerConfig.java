package com.ellevik.scannerhd.scanner.request.entity;

/**
 * The website's config file (website/config/config.json).
 */
public class ServerConfig {

    /**
     * Version of the privacy text; the app prompts again when it differs from the one agreed to.
     */
    private int privacyVersion;

    public int getPrivacyVersion() {
        return privacyVersion;
    }
}
