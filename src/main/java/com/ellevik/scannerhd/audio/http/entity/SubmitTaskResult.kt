/*
 * Submission reply holding a nullable taskId and taskStatus, both defaulting to null.
 */
package com.ellevik.scannerhd.audio.http.entity

import androidx.annotation.Keep

@Keep
data class SubmitTaskResult(
    val taskId:String?=null,
    val taskStatus:Int?=null
)
