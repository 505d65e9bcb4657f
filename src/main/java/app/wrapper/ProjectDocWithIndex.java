/*
 * Associates an index with a ProjectDocDetail; both are set once in the constructor and read back
 * through getters, with neither validated.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public class ProjectDocWithIndex {
    private int index;
    private ProjectDocDetail document;

    public ProjectDocWithIndex(int index, ProjectDocDetail document) {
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
