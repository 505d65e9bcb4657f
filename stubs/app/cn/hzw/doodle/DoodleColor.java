// Stand-in for the Doodle library's plain colour (cn.hzw.doodle, customised; not served by any
// registry); getColor() is the ARGB value.
package cn.hzw.doodle;

import android.graphics.Paint;

public class DoodleColor implements doodlecore.DoodleColor {
    private final int color;

    public DoodleColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void applyTo(Paint paint) {
        paint.setColor(color);
    }
}
