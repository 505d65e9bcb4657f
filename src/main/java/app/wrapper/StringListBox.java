/*
 * Keeps the list passed in without copying it, so outside changes show through getItems.
 */
package app.wrapper;

import java.util.List;

public class StringListBox {
    private List<String> items;

    public StringListBox(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }
}
