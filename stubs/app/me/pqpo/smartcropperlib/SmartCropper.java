/*
 * Stand-in for libsmart_cropper's loader (me.pqpo.smartcropperlib.SmartCropper): the stand-ins SC
 * and CF do their work in Java, so there is no native library to load.
 */
package me.pqpo.smartcropperlib;

public class SmartCropper {

    public static void loadThis() {
    }
}
