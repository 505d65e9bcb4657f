/*
 * Receives a page of scanner records from a list fetch, or an error message.
 */
package sync;

import app.pagination.PageModel;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

public interface ListCallback {
    void onError(String errorMessage);

    void fetchList(PageModel<BaseScannerPojo, String> pageModel);
}
