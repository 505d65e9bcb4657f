/*
 * Unlike the sibling entities, both fields here are non-null with no defaults.
 */
package com.ellevik.scannerhd.audio.http.entity

import androidx.annotation.Keep

@Keep
data class ShareWordResult(
    val taskId: String,
    val result: String
)
