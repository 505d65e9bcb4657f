/*
 * Holds the outcome of an audio task: success flag, messages, record and payload.
 */
package com.ellevik.scannerhd.audio.audiotask.base

import app.record.RecordInfo

data class AudioTaskResult<T>(
    var success: Boolean = false,
    var msg: String = "",
    val recordInfo: RecordInfo,
    var des: String = "",
    var obj: T? = null
)
