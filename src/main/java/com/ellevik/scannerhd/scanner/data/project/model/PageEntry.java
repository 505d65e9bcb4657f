package com.ellevik.scannerhd.scanner.data.project.model;

/**
 * A PDF page size: its type (the id that the settings store and the PDF writer reads), the string
 * resource of its name, and its size as text (null for the original size).
 */
public class PageEntry {
    private String description;
    private int type;
    private int nameResId;

    public int getTitle() {
        return nameResId;
    }

    public String getPageNumber() {
        return description;
    }

    public int getSortOrder() {
        return type;
    }

    public PageEntry(int type, int nameResId, String description) {
        this.type = type;
        this.nameResId = nameResId;
        this.description = description;
    }

    public int getPaperType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public int getNameResId() {
        return nameResId;
    }
}
