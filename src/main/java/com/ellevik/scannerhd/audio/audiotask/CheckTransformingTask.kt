/*
 * Polls every five seconds while the record's status is 2 and isRunning is false, calling
 * queryTaskDetail after each wait. Once the loop exits, it reports success unless isRunning is
 * set.
 */
package com.ellevik.scannerhd.audio.audiotask

import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.audiotask.base.BaseAudioTask
import app.record.RecordInfo
import kotlinx.coroutines.delay

/**
 * 轮询查询Detail
 */
class CheckTransformingTask(recordInfoSub: RecordInfo) : BaseAudioTask<Void>(recordInfoSub) {

    companion object {}

    override suspend fun execute(): AudioTaskResult<Void> {
        val result = AudioTaskResult<Void>(false, "", recordInfo)

        // The condition is checked before any query, so a record whose status is not 2 leaves the
        // loop at once.
        while (true) {
            if (!isRunning && recordInfo.status != null && recordInfo.status == 2) {
                delay(5000)
            } else {
                break
            }
            queryTaskDetail(recordInfo)
        }
        // If isRunning is false here, the status is no longer 2, so success becomes true.
        if (isRunning) {
            result.success = false
        } else {
            if (recordInfo.status == null || recordInfo.status != 2) {
                result.success = true
            }
        }
        return result
    }
}
