/*
 * Reports a saved document detail together with its paged model of scanner records, or a failure
 * message.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.pagination.PageModel;

public interface DetailSaveCallback {
    void onDetailSaved(ProjectDocDetail detail, PageModel<BaseScannerPojo, String> model);
    void onFailed(String message);
}
