/*
 * Stand-in for libsmart_cropper's geometry helper (me.pqpo.smartcropperlib.utils.CropUtils).
 */
package me.pqpo.smartcropperlib.utils;

public class CropUtils {

    public static double getPointsDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }
}
