/*
 * Reports a paged scanner-record model along with the changed name, or an error string on failure.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.pagination.PageModel;

public interface PojoNameCallback {
    void onPojoNameSaved(PageModel<BaseScannerPojo, String> model, String changedName);
    void onNameFailed(String error);
}
