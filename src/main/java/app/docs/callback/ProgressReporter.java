/*
 * Reports a saved paged model with its project id, an error, a total count, and float progress
 * updates.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.pagination.PageModel;

public interface ProgressReporter {
    void onSaved(PageModel<BaseScannerPojo, String> model, String projectId);
    void onError(String error);
    void onCount(int total);
    void onProgress(float progress);
}
