/*
 * Builds one list of audio records from the server's task list and the local data source.
 * executeSync fetches the tasks and turns each TaskDetail into a RecordInfo flagged as a server
 * record. It logs an analytics event with a bucket of the server count and starts a
 * CheckTransformingTask for every server record with status 2. It then deletes local records whose
 * audioId matches a server record, and returns the remaining local records plus the server ones,
 * newest createTime first.
 */
package com.ellevik.scannerhd.audio.audiotask

import analytics.storage.Analytics
import app.audio.DurationFormatter
import app.audio.FileUtils2
import app.audio.StoragePaths
import com.ellevik.scannerhd.audio.http.AudioRequest
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.core.base.BaseApplication
import audio.source.AudioDataSourceProvider
import logging.Logger
import app.record.RecordInfo

/**
 * 获取服务器和本地的全部音频任务
 */
class FetchTotalListTask {

    /**
     * A null payload gives an empty list, so executeSync treats a missing payload as "no server
     * tasks" rather than as a failure.
     */
    private fun convertDetails(details: List<TaskDetail>?): List<RecordInfo> {
        val res = ArrayList<RecordInfo>()
        details?.forEach {
            res.add(toRecordInfo(it))
        }
        return res
    }

    private fun toRecordInfo(detailEntity: TaskDetail): RecordInfo {
        val info = RecordInfo()
        // A freshly generated id cannot equal any stored local audioId, so such a record never
        // removes a local row in executeSync.
        val audioId = detailEntity.audioId
        // audioId 为空时生成新的 id
        info.audioId = if (audioId.isNullOrEmpty()) AudioRepository.generateUniqueId()
        else audioId
        info.name = (detailEntity.taskName ?: "")
        info.serverId = detailEntity.taskId
        info.status = (detailEntity.taskStatus)
        // This is integer division of milliseconds into seconds, so 65999 becomes 65; a null
        // duration stays null.
        info.duration = detailEntity.duration?.div(1000L)
        info.createTime =
            DurationFormatter.parseToMillis(detailEntity.createdAt, "yyyy-MM-dd HH:mm:ss")
        info.fileType = (1)
        info.isVideo = (false)
        info.isServer = true
        info.size = 0
        info.suffix = FileUtils2.getExtensionFromPath(detailEntity.fileUrl)
        // When taskResult is null or empty, the RecordInfo keeps its own default value.
        if (!detailEntity.taskResult.isNullOrEmpty()) {
            info.taskResult = detailEntity.taskResult
        }
        return info
    }

    suspend fun executeSync(): List<RecordInfo>? {
        BaseApplication.getInstance()
        val response = AudioRequest.getTaskList()

        // Failure returns null instead of a local-only list, so callers can tell a failed request
        // from an empty server list.
        if (!response.isSuccessful) {
            return null
        }
        val bodyResponse = response.body() ?: return null

        val serverList = convertDetails(bodyResponse.payload)

        if (serverList.isNotEmpty()) {
            val bucket: String = StoragePaths.getDurationBucket(serverList.size)
            val params: MutableMap<String, Any?> = HashMap()
            params["value"] = bucket
            Analytics.trackEvent(
                "scannerHD_psc_voicetotext_uploadedFiles_show",
                params
            )
        }

        // 服务器上转换中的任务继续检查转换进度
        serverList.let {
            // The try wraps the whole loop, so an exception on one item also skips starting checks
            // for the items after it.
            try {
                for (item in it) {
                    if (item.status != 2) {
                        continue
                    }
                    AudioTaskManager.startTaskAsync(CheckTransformingTask(item))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val database = AudioDataSourceProvider.createDataSource()
        val localList = database.getAllRecords()

        // Removals go to this copy, so the localList being iterated below is never modified during
        // the loop.
        val filteredLocalList = ArrayList<RecordInfo>(localList)

        serverList.forEach { serverItem ->

            localList.forEach { localItem ->

                val hash = serverItem.audioId
                // A matching audioId means the server record replaces the local one, which is
                // deleted from storage and from the result. For example, 3 server and 5 local
                // records with one shared id give 7 records.
                if (hash != null && hash == localItem.audioId) {
                    AudioDataSourceProvider.createDataSource().deleteByHash(hash)
                    filteredLocalList.remove(localItem)
                    Logger.debug(
                        TAG,
                        "remove ser local same:$hash"
                    )
                }
            }
        }

        val res = ArrayList<RecordInfo>()
        res.addAll(filteredLocalList)
        res.addAll(serverList)

        if (res.size > 1) {
            // compareByDescending puts any null createTime after all dated records.
            res.sortWith(compareByDescending { it.createTime })
        }
        Logger.debug(
            TAG,
            "server:" + serverList.size + ",local:" + localList.size + ", filteredLocal:" + filteredLocalList.size
        )
        return res
    }

    companion object {
        private const val TAG = "FetchTotalListTask"

    }
}
