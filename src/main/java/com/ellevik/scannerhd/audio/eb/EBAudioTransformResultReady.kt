/*
 * Holds one RecordInfo in a mutable property, and @Keep stops code shrinking from removing the
 * class.
 */
package com.ellevik.scannerhd.audio.eb

import androidx.annotation.Keep
import app.record.RecordInfo

@Keep
data class EBAudioTransformResultReady(var recordInfo: RecordInfo)
