// Stand-in for the Doodle library's settings (cn.hzw.doodle, customised; not served by any
// registry), read by the app's doodle screens: d draw outside the page, f magnifier scale, g full
// screen, h pen size in page pixels, i pen size in unit sizes (wins over h when above 0), j and k
// the smallest and largest zoom, l pen colour, m select one item at a time, n most strokes.
package cn.hzw.doodle;

import android.graphics.Color;

public class DoodleParams {
    public boolean d;
    public float f = 2.5f;
    public boolean g;
    public float h = -1;
    public float i = -1;
    public float j = 0.25f;
    public float k = 5f;
    public int l = Color.RED;
    public boolean m = true;
    public int n = Integer.MAX_VALUE;
}
