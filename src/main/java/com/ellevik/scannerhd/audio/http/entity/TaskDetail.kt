/*
 * Mutable task record whose taskResult list nests TaskResult entries; the var properties let
 * callers change fields after construction.
 */
package com.ellevik.scannerhd.audio.http.entity

import androidx.annotation.Keep

@Keep
data class TaskDetail(
    var audioId: String? = null,
    var createdAt: String? = null,
    var duration: Int? = null,
    var taskId: String? = null,
    var taskName: String? = null,
    var taskResult: List<TaskResult>? = null,
    var taskStatus: Int? = null,
    var fileUrl: String? = null
) {
    /**
     * One taskResult entry with nullable begin, speaker and text.
     */
    @Keep
    data class TaskResult(
        val begin: Int? = null,
        val speaker: Int? = null,
        val text: String? = null
    )
}
