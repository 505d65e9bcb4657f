/*
 * Receives a document name and a document detail as separate notifications.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public interface DocDetailListener {
    void onDocName(String name);
    void onDocDetail(ProjectDocDetail detail);
}
