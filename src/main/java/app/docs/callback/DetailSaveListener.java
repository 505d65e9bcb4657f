/*
 * Delivers a ready document detail with its paged scanner-record model, or a failure message when
 * the detail could not be produced.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.pagination.PageModel;

public interface DetailSaveListener {
    void onDetailReady(ProjectDocDetail detail, PageModel<BaseScannerPojo, String> model);
    void onDetailFailed(String message);
}
