/*
 * Reports a saved paged model of scanner records, or a failure message.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.pagination.PageModel;

public interface PojoSaveCallback {
    void onPojoSaved(PageModel<BaseScannerPojo, String> model);
    void onPojoFailed(String message);
}
