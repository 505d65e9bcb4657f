/*
 * Receives a document name result and a document detail result as two separate calls.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public interface DocDetailHandler {
    void onDocNameResult(String name);
    void onDocDetailResult(ProjectDocDetail detail);
}
