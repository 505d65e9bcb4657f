/*
 * Wraps a PageModel typed with BaseScannerPojo and String, set once at construction and returned
 * by reference from the getter.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.pagination.PageModel;

public class ScannerQueryBox {
    private PageModel<BaseScannerPojo, String> query;

    public ScannerQueryBox(PageModel<BaseScannerPojo, String> query) {
        this.query = query;
    }

    public PageModel<BaseScannerPojo, String> getQuery() {
        return query;
    }
}
