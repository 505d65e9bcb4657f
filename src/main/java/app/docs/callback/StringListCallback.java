/*
 * Receives one selected string item, or a whole loaded list of strings.
 */
package app.docs.callback;

import java.util.List;

public interface StringListCallback {
    void onItemSelected(String item);
    void onItemsLoaded(List<String> items);
}
