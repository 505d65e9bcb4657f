/*
 * Brings a server recording up to date locally, covering its transcription result, its audio file
 * and its metadata. execute returns early for records that are not on the server or have no
 * serverId. Otherwise it first tries the cached result JSON, which on success posts an
 * EBAudioTransformResultReady event. If that cache and the local audio file both exist, nothing is
 * queried. If not, the task detail is queried and applyTaskDetail copies its fields and downloads
 * the audio. A record whose status is still 2 is handed to CheckTransformingTask through
 * AudioTaskManager.
 */
package com.ellevik.scannerhd.audio.audiotask

import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import api2.FileApi
import app.audio.DurationFormatter
import app.audio.FileUtils2
import app.audio.StoragePaths
import app.files.FileItem
import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.audiotask.base.BaseAudioTask
import com.ellevik.scannerhd.audio.eb.EBAudioTransformResultReady
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import app.record.RecordInfo
import com.ellevik.scannerhd.core.base.BaseApplication
import logging.Logger
import com.ellevik.scannerhd.scanner.R
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * 轮询查询Detail, 同时查询和转写结果文件：
 * 1. 结果文件和录音信息文件均存在，则不查询服务器，直接回调
 * 2. 结果文件不存在时，查询服务器拉取结果文件；然后轮询服务器查询状态
 *
 */
class FetchAudioDetailTask(recordInfoSub: RecordInfo) : BaseAudioTask<Void>(recordInfoSub) {

    /**
     * Returns false for a null detail. It returns true when the local audio file already exists or
     * a download succeeds, after copying the detail's fields onto recordInfo.
     */
    private fun applyTaskDetail(taskDetail: TaskDetail?): Boolean {
        if (taskDetail == null) {
            return false
        }
        val rd = recordInfo
        if (recordInfo.audioId.isNotEmpty()) {
            rd.audioId = recordInfo.audioId
        }
        if (null != taskDetail.audioId) {
            // A non-null server audioId replaces the local one.
            rd.audioId = taskDetail.audioId!!  // 云端的audioId优先
        }
        rd.serverId = taskDetail.taskId
        rd.name = taskDetail.taskName ?: ""
        rd.createTime = DurationFormatter.parseToMillis(
            taskDetail.createdAt,
            "yyyy-MM-dd HH:mm:ss"
        )
        // A null duration becomes 0, and integer division drops the remainder, so 61500 gives 61.
        // After a successful download this is replaced by the duration measured from the file.
        rd.duration = ((taskDetail.duration ?: 0) / 1000).toLong()
        rd.status = taskDetail.taskStatus
        // Keeps the record's existing results when the server returns none.
        if (!taskDetail.taskResult.isNullOrEmpty()) {
            rd.taskResult = taskDetail.taskResult
        }
        val fileItem = FileItem()
        rd.suffix = FileUtils2.getExtensionFromPath(taskDetail.fileUrl)
        var file = rd.localPath?.let { File(it) }
        // An existing file at localPath skips the download, even though metadata was already
        // overwritten above.
        if (file != null && file.exists()) {
            // 文件已存在，则不重新下载
            return true
        }
        // 下载服务器音频
        var isSuccess = false
        var retryTimes = 0
        // Up to three attempts, stopping at the first success.
        while (retryTimes < 3 && !isSuccess) {
            retryTimes++
            isSuccess = FileApi.downloadFile(taskDetail.fileUrl, file?.absolutePath)
        }
        if (isSuccess) {
            fileItem.loadFile(file, "")
            if (rd.serverId == taskDetail.taskId) {
                // 已同步完成，更新Duration
                rd.duration = FileUtils2.getAudioDurationSeconds(file)
            }
        }
        return isSuccess
    }

    /**
     * 加载本地文件是否存在
     */
    private fun loadLocalResult(): Boolean {
        // The cached result file is located by serverId, which is why execute rejects an empty
        // serverId first.
        val transResultFile = StoragePaths.getTransJsonPath(recordInfo.serverId)
        if (FileUtils.isFileExists(transResultFile)) {
            // 转写结果文件存在，则不直接从上层获取结果，直接回调，不需要查询服务器
            val transJson =
                FileUtils2.readFileAsString(File(transResultFile))
            if (transJson != null) {
                try {
                    // The cache is a JSON list of TaskResult. Malformed JSON is logged and falls
                    // through to returning false.
                    val taskResults: List<TaskDetail.TaskResult> = Gson().fromJson(
                        transJson,
                        object : TypeToken<List<TaskDetail.TaskResult?>?>() {}.getType()
                    )
                    recordInfo.taskResult = taskResults
                    EventBus.getDefault().post(EBAudioTransformResultReady(recordInfo))
                    return true
                } catch (e: JsonSyntaxException) {
                    Logger.error("getLocalFileFromDisk", e.message)
                }
            }
        }
        return false
    }

    override suspend fun execute(): AudioTaskResult<Void> {
        val appContext = BaseApplication.getInstance()
        val result = AudioTaskResult<Void>(false, "", recordInfo)
        // This message is set before any check and is never cleared, so every result carries it,
        // including successful ones.
        result.msg = appContext.getString(R.string.str_network_connect_fail)
        // Records that are not on the server have nothing to fetch and count as success.
        if (!recordInfo.isServer) {
            result.success = true
            return result
        }
        if (recordInfo.serverId.isNullOrEmpty()) {
            result.success = false
            result.des = "task id null"
            Logger.warn("CheckTransformingTask", result.des)
            return result
        }
        // 先加载
        val isLoadFromLocal = loadLocalResult()
        val fileExists = FileUtils.isFileExists(recordInfo.localPath)
        // Both the cached results and the audio file are needed to skip the server; results may
        // already have been posted even when this falls through.
        if (isLoadFromLocal && fileExists) {
            // 文件已加载，则直接返回
            result.success = true
            return result
        }
        val taskDetail = queryTaskDetail(recordInfo)
        // When the audio file already exists, short-circuiting skips applyTaskDetail, so the
        // record keeps its old fields and status.
        if (fileExists || applyTaskDetail(taskDetail)) {
            result.success = true
            if (recordInfo.status != null && recordInfo.status == 2) {
                val task = CheckTransformingTask(recordInfo)
                // AudioTaskManager ignores this if a task with the same audioId is already
                // running.
                AudioTaskManager.startTaskAsync(task)
            }
        } else {
            // Reached when no local file exists and either the detail was null or all three
            // downloads failed.
            result.des = "audio file not exists:" + recordInfo.localPath
            result.success = false
        }
        return result
    }
}
