/*
 * Mutable holder for a page's index, label and page count, with no checks; the defaults are 0,
 * null and 0.
 */
package model;

public class PageInfo {

    private int index;
    private String label;
    private int pageCount;

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setIndex(int value) {
        index = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public void setPageCount(int value) {
        pageCount = value;
    }
}
