/*
 * Holds one recording's metadata, derives its file path on disk, and takes in transcription
 * results fetched from the server when the task ids match.
 */
package app.record

import app.audio.StoragePaths
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import java.io.File

/**
 * 录音信息
 */
data class RecordInfo(
    var name: String = "",// 录音名
    var id: Long = 0,// 录音id
    var audioId: String = "",// 录音本地id
    var fileType: Int? = 0, // 文件类型
    var createTime: Long? = 0,// 录音的创建时间
    var duration: Long? = 0,// 时长
    var status: Int? = 0,// 转写状态
    var serverId: String? = null,//服务器的id，taskId
    var url: String? = "",//原始录音
    var size: Long = 0,//大小
    var isVideo: Boolean = false, //是否是视频
    var suffix: String = "",//文件后缀
    var taskResult: List<TaskDetail.TaskResult>? = null,//转写的数据
    var isServer: Boolean = false,//是否是同步的服务器的录音
) {

    companion object

    /**
     * 返回录音路径
     */
    val localPath: String? get() {
        // 有本地id时以本地id作为目录
        if (!audioId.isNullOrEmpty()) {
            // Example: audioId "a1", name "rec", suffix "m4a" gives "<project dir>/a1/rec.m4a"; an
            // empty suffix still leaves a trailing dot, "rec.".
            val audioDir = File(StoragePaths.getAudioProjectDir(), audioId)
            val audioName = name + "." + suffix
            val audioPath = File(audioDir, audioName)
            return audioPath.absolutePath
        }

        // 否则以服务器id作为目录
        if (!serverId.isNullOrEmpty()) {
            val audioDir = File(StoragePaths.getAudioProjectDir(), serverId)
            val audioName = name + "." + suffix
            val audioPath = File(audioDir, audioName)
            return audioPath.absolutePath
        }
        // Returned when both ids are null or empty, so callers must handle having no path.
        return null
    }

    /**
     * 检查转写的任务状态
     */
    fun checkTaskData(serverResult: TaskDetail) {
        // 只更新任务id与自身一致的录音信息
        if (serverResult.taskId == serverId) {
            // Kotlin's == is null-safe, so a null serverId matches only a null taskId, and a
            // mismatch leaves both fields unchanged.
            taskResult = serverResult.taskResult
            status = serverResult.taskStatus
        }
    }

}
