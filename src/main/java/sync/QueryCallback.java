/*
 * Receives a page of scanner records from a query, or an error message.
 */
package sync;

import app.pagination.PageModel;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

public interface QueryCallback {
    void onError(String errorMessage);

    void query(PageModel<BaseScannerPojo, String> pageModel);
}
