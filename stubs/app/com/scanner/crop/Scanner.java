/*
 * Stand-in for libscanner's document detector (com.scanner.crop.Scanner), a native library that no
 * registry serves. Its init calls report ready and detection goes to the Java corner detection of
 * the SC stand-in.
 */
package com.scanner.crop;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;

import me.pqpo.smartcropperlib.SC;

public class Scanner {

    public static boolean DocInit(AssetManager assets) {
        return true;
    }

    /** The de-moire model's init. */
    public static boolean a(AssetManager assets) {
        return true;
    }

    public static void DocResetScanResult(AssetManager assets) {
    }

    public static int DocDetect(Bitmap bitmap, Point[] points, boolean mode, boolean full) {
        return SC.s(bitmap, points, mode);
    }
}
