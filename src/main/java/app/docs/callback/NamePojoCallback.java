/*
 * Returns a paged model of scanner records on success, or an error string instead.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.pagination.PageModel;

public interface NamePojoCallback {
    void onPojoResult(PageModel<BaseScannerPojo, String> model);
    void onNameError(String error);
}
