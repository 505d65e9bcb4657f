/*
 * Holds one title string set at construction and exposed by a getter.
 */
package app.wrapper;

public class TitleBox {
    private String title;

    public TitleBox(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
