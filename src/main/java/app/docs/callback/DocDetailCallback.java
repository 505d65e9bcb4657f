/*
 * Notifies a listener of a changed name or of a loaded document detail.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public interface DocDetailCallback {
    void onNameChanged(String newName);
    void onDetailLoaded(ProjectDocDetail detail);
}
