/*
 * Holds one file string, set with setFile and read with getFile.
 */
package com.ellevik.scannerhd.scanner.request.entity;

public class AdvanceFilterResult {

    String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
