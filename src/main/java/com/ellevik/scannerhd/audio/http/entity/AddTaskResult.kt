/*
 * Task-creation result whose fields are all nullable and default to null.
 */
package com.ellevik.scannerhd.audio.http.entity

import androidx.annotation.Keep

@Keep
data class AddTaskResult(

    val createdAt: String? = null,
    val taskId: String? = null,
    val taskName: String? = null,
    val taskStatus: Int? = null
)
