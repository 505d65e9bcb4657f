/*
 * Serializable record of a signature image path and its padding, with plain getters and setters.
 */
package com.ellevik.scannerhd.scanner.data.cache.business.signature;

import java.io.Serializable;

public class Signature implements Serializable {

    private static final long serialVersionUID = 5773201422084328979L;
    private String path;

    /**
     * Starts at 0 and changes only through setPadding.
     */
    private int padding;

    public static final int PADDING = 10;

    public int getPadding() {
        return padding;
    }

    public String getPath() {
        return path;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
