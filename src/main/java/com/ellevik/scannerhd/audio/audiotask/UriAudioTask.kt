package com.ellevik.scannerhd.audio.audiotask

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.audiotask.base.BaseAudioTask
import com.ellevik.scannerhd.audio.repository.AudioRepository
import app.record.RecordInfo
import java.io.File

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
        // A Uri that UriUtils.uri2File cannot resolve gives an empty path, which importLocalFile
        // reports as a failed import.
        return importLocalFile(file ?: File(""))
    }
}
