/*
 * A class with no fields whose instances carry meaning only by their type; @Keep shields it from
 * code shrinking.
 */
package com.ellevik.scannerhd.audio.eb;

import androidx.annotation.Keep;

@Keep
public final class EBAudioProdListResultReady {
    public EBAudioProdListResultReady() {
    }
}
