/*
 * Holds a ProjectDocDetail together with an int index, both fixed at construction. Nothing is
 * checked, so the range of the index and nullness are left to the caller.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public class ProjectDocPair {
    private int index;
    private ProjectDocDetail document;

    public ProjectDocPair(int index, ProjectDocDetail document) {
        this.index = index;
        this.document = document;
    }

    public int getIndex() {
        return index;
    }

    public ProjectDocDetail getDocument() {
        return document;
    }
}
