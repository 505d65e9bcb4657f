/*
 * Pairs a scanner document record with an enabled flag, both fixed at construction. It also has a
 * title that starts null and is filled in only through setTitle. None of these values is checked
 * for null.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

public class DocumentEntry {
    private boolean enabled;
    private ScannerDocumentPojo document;
    private String title;

    public DocumentEntry(boolean enabled, ScannerDocumentPojo document) {
        this.enabled = enabled;
        this.document = document;
    }

    public String getTitle() {
        return title;
    }

    public ScannerDocumentPojo getDocument() {
        return document;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
