// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): told
// when an item on the page is selected or deselected.
package doodlecore;

import drawing.DoodleItem;

public interface DoodleSelectListener {
    void onSelectedItem(DoodleSource doodle, DoodleItem item, boolean selected);
}
