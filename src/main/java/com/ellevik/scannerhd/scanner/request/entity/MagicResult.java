package com.ellevik.scannerhd.scanner.request.entity;

public class MagicResult {

    /**
     * The erased image, Base64-encoded.
     */
    String file;

    public String getFile() {
        return file;
    }
}
