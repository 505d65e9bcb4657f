// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): the
// colour a pen stroke is painted with.
package doodlecore;

import android.graphics.Paint;

public interface DoodleColor {
    void applyTo(Paint paint);
}
