/*
 * Starts a mutable list holding exactly the constructor's string; getItems returns that same list,
 * so callers can change its contents.
 */
package app.wrapper;

import java.util.ArrayList;
import java.util.List;

public class SingleStringList {
    private List<String> items = new ArrayList<>();

    public SingleStringList(String item) {
        items.add(item);
    }

    public List<String> getItems() {
        return items;
    }
}
