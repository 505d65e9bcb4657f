package com.ellevik.scannerhd.core.base.search;

/**
 * A run of characters in a text: where it starts and how many characters it covers.
 */
public class Range {
    private int offset;
    private int count;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
