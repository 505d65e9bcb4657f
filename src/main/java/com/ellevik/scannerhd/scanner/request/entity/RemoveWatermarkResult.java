package com.ellevik.scannerhd.scanner.request.entity;

public class RemoveWatermarkResult {

    /**
     * Whether the server found a watermark on the page.
     */
    boolean hasWatermark;

    /**
     * The page without its watermark, Base64-encoded.
     */
    String file;

    public boolean isHasWatermark() {
        return hasWatermark;
    }

    public String getFile() {
        return file;
    }
}
