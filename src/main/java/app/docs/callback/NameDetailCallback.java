/*
 * Receives a name result, and separately a document detail paired with its paged model of scanner
 * records.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.pagination.PageModel;

public interface NameDetailCallback {
    void onNameResult(String name);
    void onDetailResult(ProjectDocDetail detail, PageModel<BaseScannerPojo, String> model);
}
