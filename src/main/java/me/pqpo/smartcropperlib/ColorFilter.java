/*
 * Runs native color enhancement on bitmaps; the static block loads the native library before any
 * native method runs, and the chosen mode reaches native code as its enum ordinal.
 */
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;

public class ColorFilter {

    /**
     * Native code gets each mode's ordinal, so reordering or inserting constants changes which int
     * is sent.
     */
    public static enum ENHANCE_TYPE {
        ENHANCE_TYPE_AUTO,
        ENHANCE_TYPE_BW,
        ENHANCE_TYPE_BW_2,
        ENHANCE_TYPE_SKETCH,
        ENHANCE_TYPE_GRAY,
        ENHANCE_TYPE_AUTO_GENERIC,
        ENHANCE_TYPE_AUTO_MAGIC,
    }

    static {
        SmartCropper.loadThis();
    }

    public static Bitmap enhanceColor(Bitmap srcBitmap, Bitmap destBitmap, ENHANCE_TYPE enhanceType) {
        // With no destination, the source bitmap is filtered in place and returned.
        if (destBitmap == null) {
            destBitmap = srcBitmap;
        }
        nativeEnhanceColor2(srcBitmap, destBitmap, enhanceType.ordinal());
        return destBitmap;
    }

    public static void setFilterValues(float w1, float w2) {
        nativeSetFilterValues(w1, w2);
    }

    private static native void nativeEnhanceColor2(Bitmap srcBitmap, Bitmap destBitmap, int enhanceType);

    private static native void nativeSetFilterValues(float w1, float w2);
}
