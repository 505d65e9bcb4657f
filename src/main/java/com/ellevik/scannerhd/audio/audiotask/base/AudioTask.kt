package com.ellevik.scannerhd.audio.audiotask.base

/**
 * 音频任务：execute 在协程中执行并返回结果
 */
interface AudioTask<RESULT> {
    suspend fun execute(): AudioTaskResult<RESULT>
}
