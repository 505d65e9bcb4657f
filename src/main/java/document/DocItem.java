/*
 * Holder for a document's file path and title, with an identifier set after construction;
 * DocRow.Factory.fromItems turns each one into a row with a single path.
 */
package document;

public class DocItem {
    private String identifier;
    String path;
    String title;

    public DocItem(String path, String title) {
        this.path = path;
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPath() {
        return this.path;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
