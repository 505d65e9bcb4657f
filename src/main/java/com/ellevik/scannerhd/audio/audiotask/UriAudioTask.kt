package com.ellevik.scannerhd.audio.audiotask

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.audiotask.base.BaseAudioTask
import com.ellevik.scannerhd.audio.repository.AudioRepository
import app.record.RecordInfo

/**
 * 从 Uri 加载音频文件
 */
class UriAudioTask(
    private val uri: Uri
) : BaseAudioTask<RecordInfo>(createDefaultRecordInfo()) {
            /**
             * Each task gets a fresh audioId when it is constructed, before any import runs.
             */
            companion object {
                fun createDefaultRecordInfo(): RecordInfo {
                     return RecordInfo().apply {
                         // 生成唯一 audioId
                         audioId = AudioRepository.generateUniqueId()
                     }
                 }
         }


    override suspend fun execute(): AudioTaskResult<RecordInfo> {
        val file = UriUtils.uri2File(uri)
        // A null from UriUtils.uri2File throws here instead of returning a failed result.
        return importLocalFile(file!!)
    }
}
