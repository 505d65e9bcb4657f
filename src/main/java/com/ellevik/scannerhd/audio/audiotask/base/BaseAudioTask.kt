/*
 * Base class for audio tasks that move a recording through local import, server task creation,
 * submission and status polling. importLocalFile copies a file into a folder named after the
 * record's audioId, fills the shared recordInfo from it and inserts it into the data source.
 * addTask must run before submitTask and queryTaskDetail, because it stores the server task id
 * that both of them send. queryTaskDetail compares the server payload with the record. When
 * something changed, it updates the record and posts an EventBus update. When the status is 3, it
 * also writes the results as JSON to disk.
 */
package com.ellevik.scannerhd.audio.audiotask.base

import android.text.TextUtils
import app.audio.DurationFormatter
import app.audio.FileUtils2
import app.audio.StoragePaths
import org.greenrobot.eventbus.EventBus
import app.files.FileItem
import network.NetworkUtils2
import analytics.storage.Analytics
import api2.FileApi
import app.record.RecordInfo
import audio.source.AudioDataSourceProvider
import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.ellevik.scannerhd.audio.eb.EBRecordInfoUpdate
import com.ellevik.scannerhd.audio.http.AudioRequest
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import com.ellevik.scannerhd.core.base.BaseApplication
import com.ellevik.scannerhd.core.retorfit.BaseEntity
import com.ellevik.scannerhd.scanner.R
import com.ellevik.scannerhd.scanner.vp.setting.VipManager
import logging.Logger
import retrofit2.Response
import java.io.File

/**
 * RESULT is only the type argument handed to AudioTask; the methods shown return their own fixed
 * types.
 */
abstract class BaseAudioTask<RESULT>(val recordInfo: RecordInfo) : AudioTask<RESULT> {

    companion object {
        private const val TAG = "BaseAudioTask"
    }

    var isRunning: Boolean = false
        private set

    open suspend fun addTask(recordInfo: RecordInfo, languageMode: String): Boolean {
        // A null createTime falls back to 0, so it is formatted as the zero time.
        val duration = DurationFormatter.formatTime(recordInfo.createTime ?: 0L)
        val localId = recordInfo.audioId
        // A missing audioId fails before any network call.
        if (localId.isNullOrEmpty()) {
            Logger.error(TAG, "audioTaskAdd: localId is null or empty")
            return false
        }

        val name = recordInfo.name
        // duration is sent multiplied by 1000, so a 90 second record sends 90000; a null duration
        // sends 0.
        val res = AudioRequest.addTask(
            languageMode,
            name,
            (recordInfo.duration ?: 0L) * 1000,
            localId,
            duration!!
        ).body()
        val taskId = res?.payload?.taskId
        // Fails when the server gave no task id or the record name is empty, and the record is
        // then left unchanged.
        if (taskId.isNullOrEmpty() || recordInfo.name.isEmpty()) {
            Logger.error(TAG, "create task failed")
            return false
        }

        // On success only the in-memory record gets the server id and status 1; nothing here
        // persists it.
        recordInfo.serverId = taskId
        recordInfo.status = 1
        return true
    }

    open fun uploadLocalFile(localFileInfo: FileItem): String? {
        val networkType = NetworkUtils2.getNetworkType(BaseApplication.getInstance())
        // No upload is attempted when NetworkUtils2 reports "None"; null means skipped or failed.
        if ("None" == networkType) {
            return null
        }

        if (!FileUtils2.isValidFileInfo(localFileInfo, true)) {
            return null
        }

        val fileUploadRes = FileApi.uploadFile(File(localFileInfo.path), "audio").body()
        // Only a body whose status is 0 yields the uploaded file URL.
        return if (fileUploadRes != null && fileUploadRes.status == 0) {
            fileUploadRes.payload.file_url
        } else null
    }

    open fun submitTask(recordInfo: RecordInfo, modeCode: String): Boolean {
        // A null serverId is sent as an empty string.
        val res = AudioRequest.submitTask(recordInfo.serverId ?: "", modeCode)
        if (res.isSuccessful) {
            // Any successful HTTP response marks the record as server-side and clears the VIP
            // session, but true comes back only when the body carries a non-empty task id.
            var success = res.body()?.payload?.taskId;
            recordInfo.isServer = true
            VipManager.clearVipSession()
            return !success.isNullOrEmpty()
        }
        return false
    }

    /**
     * Overwrites the record from the file item: duration takes addedTime, which importLocalFile
     * sets from the audio length in seconds, and createTime is the current clock.
     */
    fun fillRecordInfo(recordInfo: RecordInfo, fileItem: FileItem): RecordInfo {
        recordInfo.name = fileItem.displayName
        recordInfo.status = 1
        recordInfo.duration = fileItem.addedTime
        recordInfo.createTime = System.currentTimeMillis()
        recordInfo.fileType = 1
        recordInfo.isVideo = fileItem.isDocument
        recordInfo.size = fileItem.fileSize
        recordInfo.suffix = fileItem.kind
        return recordInfo;
    }

    fun copyLocalFile(
        taskId: String,
        taskName: String,
        localFileInfo: FileItem
    ): Boolean {
        val application = BaseApplication.getInstance()
        // The folder is named by taskId, which importLocalFile fills with the audioId; a name
        // "memo" with kind "m4a" is copied to memo.m4a there.
        val audioProjectDir: File = File(StoragePaths.getAudioProjectDir(), taskId)
        if (!audioProjectDir.exists()) {
            audioProjectDir.mkdirs()
        }
        val destFile = File(audioProjectDir, "$taskName." + localFileInfo.kind)
        return FileUtils2.copyFileSafely(application, localFileInfo.path, destFile.path);
    }

    open suspend fun importLocalFile(fromFile: File): AudioTaskResult<RecordInfo> {
        val context = BaseApplication.getInstance()
        val result = AudioTaskResult<RecordInfo>(
            recordInfo = recordInfo,
            msg = context.getString(R.string.str_import_fail)
        )

        if (TextUtils.isEmpty(fromFile.path)) {
            result.success = false
            result.des = "local file path null"
            Logger.error(TAG, result.des)
            return result
        }

        // The duration is read only when loadFile produced a display name and the item passes the
        // validity check; otherwise addedTime keeps what loadFile left.
        val localFileInfo = FileItem().apply {
            loadFile(fromFile, "")
            if (!TextUtils.isEmpty(displayName) && FileUtils2.isValidFileInfo(this, true)) {
                addedTime = FileUtils2.getAudioDurationSeconds(fromFile)
            }
        }

        val audioId = recordInfo.audioId
        if (audioId == null) {
            result.obj = null
            result.msg = context.getString(R.string.str_convert_fail)
            result.success = false
            result.des = "import local id null"
            return result
        }

        // The file is copied before the record is filled and inserted; a failed copy or an insert
        // id not above 0 leaves success false and obj null.
        val copied = copyLocalFile(audioId, localFileInfo.displayName, localFileInfo)
        result.obj = null
        if (copied) {
            fillRecordInfo(recordInfo, localFileInfo)
            val insertResult = AudioDataSourceProvider.createDataSource().insert(recordInfo)
            Logger.debug(TAG, "insert $insertResult")
            if (insertResult > 0) {
                // The insert result becomes the record's database id.
                recordInfo.id = insertResult
                result.success = true
                result.obj = recordInfo
            }
        }
        return result;
    }

    open suspend fun queryTaskDetail(record: RecordInfo): TaskDetail? {
        val serverId = record.serverId
        if (serverId.isNullOrEmpty()) {
            return null
        }

        val response: Response<BaseEntity<TaskDetail>> =
            AudioRequest.getTaskDetail(serverId)
        if (response.isSuccessful) {
            val result = response.body()?.payload
            if (result != null) {
                // Both checks compare against the record itself; a null result list on either side
                // compares as a null size.
                val statusChanged = result.taskStatus != record.status
                val taskResultChanged = result.taskResult?.size != record.taskResult?.size
                // Results are written to disk only when the status is 3 and their count differs
                // from the record's.
                if (taskResultChanged && result.taskStatus == 3) {
                    saveTransformResult(result.taskResult)
                }
                if (statusChanged && result.taskStatus == 3) {
                    VipManager.clearVipSession()
                }
                if (statusChanged || taskResultChanged) {
                    // The record takes the payload through checkTaskData before the update event
                    // is posted, so listeners see the new state.
                    record.checkTaskData(result)
                    if (!result.taskResult.isNullOrEmpty()) {
                        // Milliseconds are cut to whole minutes by integer division before
                        // bucketing, e.g. 150000 becomes 2.
                        val value = StoragePaths.getDurationBucket((result.duration ?: 0) / 1000 / 60)
                        Analytics.trackEvent(
                            "scannerHD_psc_voicetotext_successConverTime_show",
                            hashMapOf<String, Any>("value" to value, "type" to "success")
                        )
                    }
                    EventBus.getDefault().post(EBRecordInfoUpdate(record))
                }
                // The payload is returned even when nothing changed; null means no serverId, a
                // failed response or an empty body.
                return result
            }
        }
        return null
    }

    private fun saveTransformResult(results: List<TaskDetail.TaskResult>?) {
        val transResults = results ?: emptyList<TaskDetail.TaskResult>()
        // The path uses this task's recordInfo serverId, not the record passed to queryTaskDetail.
        val filePath = StoragePaths.getTransJsonPath(recordInfo.serverId)
        // Any existing file is deleted first so the new JSON replaces it; a null list is written
        // as an empty JSON array.
        if (FileUtils.isFileExists(filePath)) {
            FileUtils.delete(filePath)
        }

        val file = File(filePath)
        val json = Gson().toJson(transResults)
        FileUtils2.writeTextToDir(file.parentFile?.absolutePath, file.name, json)
    }
}
