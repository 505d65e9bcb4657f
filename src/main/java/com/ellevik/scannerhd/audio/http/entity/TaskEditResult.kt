/*
 * Edit reply holding only a mutable taskId, null unless supplied.
 */
package com.ellevik.scannerhd.audio.http.entity

import androidx.annotation.Keep

@Keep
data class TaskEditResult(
    var taskId: String? = null
)
