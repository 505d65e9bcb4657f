package com.ellevik.scannerhd.scanner.request.entity;

public class AIFilterResult {

    /**
     * Where the filtered image can be downloaded.
     */
    String url;

    public String getUrl() {
        return url;
    }
}
