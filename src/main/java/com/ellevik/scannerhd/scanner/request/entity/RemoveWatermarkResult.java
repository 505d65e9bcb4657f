package com.ellevik.scannerhd.scanner.request.entity;

public class RemoveWatermarkResult {

    /**
     * Whether the server found a watermark on the page.
     */
    boolean hasWatermark;

    /**
     * Where the page without its watermark can be downloaded.
     */
    String file;

    public boolean isHasWatermark() {
        return hasWatermark;
    }

    public String getFile() {
        return file;
    }
}
