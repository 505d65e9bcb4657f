// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): one
// thing drawn over the page (a pen stroke or a bitmap), in page pixel coordinates.
package drawing;

import android.graphics.Canvas;

public interface DoodleItem {
    void draw(Canvas canvas);
}
