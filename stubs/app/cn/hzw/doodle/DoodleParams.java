// Stand-in for the Doodle library's settings (cn.hzw.doodle, customised; not served by any
// registry), read by the app's doodle screens: isDrawableOutside lets strokes leave the page,
// zoomerScale the magnifier scale, isFullScreen full screen, paintPixelSize the pen size in page
// pixels, paintUnitSize the pen size in unit sizes (wins over paintPixelSize when above 0),
// minScale and maxScale the smallest and largest zoom, paintColor the pen colour, singleSelect
// select one item at a time, maxPaintCount the most strokes.
package cn.hzw.doodle;

import android.graphics.Color;

public class DoodleParams {
    public boolean isDrawableOutside;
    public float zoomerScale = 2.5f;
    public boolean isFullScreen;
    public float paintPixelSize = -1;
    public float paintUnitSize = -1;
    public float minScale = 0.25f;
    public float maxScale = 5f;
    public int paintColor = Color.RED;
    public boolean singleSelect = true;
    public int maxPaintCount = Integer.MAX_VALUE;
}
