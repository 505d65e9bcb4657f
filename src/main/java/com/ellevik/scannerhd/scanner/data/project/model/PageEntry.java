package com.ellevik.scannerhd.scanner.data.project.model;

/**
 * Page record with no setters; nothing checks the title for null or ties pageNumber to sortOrder.
 */
public class PageEntry {
    private String title;
    private int pageNumber;
    private int sortOrder;

    public String getTitle() {
        return title;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public PageEntry(int pageNumber, int sortOrder, String title) {
        this.pageNumber = pageNumber;
        this.sortOrder = sortOrder;
        this.title = title;
    }
}
