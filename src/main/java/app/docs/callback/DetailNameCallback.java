/*
 * Receives either a saved document detail or a plain text message.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public interface DetailNameCallback {
    void onDetailSaved(ProjectDocDetail detail);
    void onMessage(String message);
}
