/*
 * Pairs an int index with a PageModel typed with BaseScannerPojo and String. Both are stored as
 * given in the constructor and returned unchanged by their getters, without validation.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.pagination.PageModel;

public class ScannerQueryIndex {
    private int index;
    private PageModel<BaseScannerPojo, String> query;

    public ScannerQueryIndex(int index, PageModel<BaseScannerPojo, String> query) {
        this.index = index;
        this.query = query;
    }

    public int getIndex() {
        return index;
    }

    public PageModel<BaseScannerPojo, String> getQuery() {
        return query;
    }
}
