/*
 * Audio product record; all fields default to null, and duration, expiredIn and usedDuration are
 * held as Long.
 */
package com.ellevik.scannerhd.audio.http.entity

import androidx.annotation.Keep

@Keep
data class AudioProdListResult(

    val createdAt: String? = null,
    val duration: Long? = null,
    val expiredIn: Long? = null,
    val productId: String? = null,
    val usedDuration: Long? = null
)
