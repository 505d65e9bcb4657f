/*
 * Receives a page of scanner records together with the tab name it belongs to, or an error
 * message.
 */
package sync;

import app.pagination.PageModel;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

public interface LoadCallback {
    void onError(String errorMessage);

    void load(String tabName, PageModel<BaseScannerPojo, String> query);
}
