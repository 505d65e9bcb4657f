/*
 * Sends one record to the server for transformation. execute checks the network, then uploads the
 * file unless the record already has a url or is a server record. Before uploading, a video record
 * first has its audio track extracted to a temporary mp3, which moveToTaskDir copies into the
 * record's project folder. After the upload, it adds the task, deletes local rows with the same
 * audioId, submits the task with modeCode and marks the record as status 2. Finally it posts an
 * EBRecordInfoUpdate and hands the record to CheckTransformingTask. Each failing step returns the
 * shared AudioTaskResult with success set to false.
 */
package com.ellevik.scannerhd.audio.audiotask

import app.audio.FileUtils2
import app.audio.StoragePaths
import com.blankj.utilcode.util.FileUtils
import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.audiotask.base.BaseAudioTask
import com.ellevik.scannerhd.audio.eb.EBRecordInfoUpdate
import com.ellevik.scannerhd.core.base.BaseApplication
import com.ellevik.scannerhd.scanner.R
import audio.source.AudioDataSourceProvider
import org.greenrobot.eventbus.EventBus
import logging.Logger
import app.record.RecordInfo
import network.NetworkUtils2
import app.files.FileItem
import java.io.File

/**
 * 提交翻译任务
 */
class SubmitTransformTask(
    recordInfo: RecordInfo,
    private var modeCode: String
) : BaseAudioTask<Void?>(recordInfo) {

    /**
     * 流程总结：
     * 1. checkNeedUploadFile
     *    1. url 不为空 ===> 不需要上传
     *    2. server ===> 服务器任务，不需要上传
     *    3. url is empty ==> 提交任务前需要上传文件
     * 2. needConvertVideo2Mp3 如果是视频，需要提取音轨转成 mp3
     * 3. uploadLocalFile
     * 4. add Task
     * 5. submit Task
     *
     * 添加任务成功后把库里面对应 hash 的本地数据项移除掉
     */
    override suspend fun execute(): AudioTaskResult<Void?> {
        val context = BaseApplication.getInstance()
        // The result starts with the no-network message. Later failures mostly set only des, so
        // they still carry this msg.
        val taskResult =
            AudioTaskResult<Void?>(
                msg = context.getString(R.string.str_no_network),
                recordInfo = recordInfo
            )
        Logger.debug(TAG, "recordInfoHashCode:" + recordInfo.audioId + ", " + taskResult.recordInfo.audioId)
        val networkType = NetworkUtils2.getNetworkType(context)
        // Network type "None" fails at once, before any file or database work.
        if ("None".equals(networkType)) {
            return taskResult.apply {
                success = false
                msg = context.getString(R.string.network_err)
            }
        }

        val url: String?
        // 检查是否是服务器任务
        val isServer = recordInfo.isServer && !recordInfo.serverId.isNullOrEmpty()
        if (!recordInfo.url.isNullOrEmpty() || isServer) {
            // For a server record without a url, url stays null here, and the add step below is
            // skipped as successful.
            url = recordInfo.url
            Logger.debug(
                TAG, "no need upload: url:" + recordInfo.url
                        + " isServer:" + isServer + " serverId:" + recordInfo.serverId
            )
        } else {
            val isVideo = recordInfo.isVideo
            if (!isVideo) {
                Logger.debug(TAG, "no need convert video to audio")
            } else {
                Logger.debug(TAG, "need convert video to audio")
                val extractSuccess: Boolean

                // 是视频，提取音轨转成mp3 ，转换后的文件在临时文件夹里面，转换后复制文件到目标目录下
                var tempAudioPath: String = StoragePaths.createTempMp3File()
                // The temp file is deleted only after it has been copied into the task folder. A
                // failed extraction or a failed copy both end in the convert-fail result.
                extractSuccess = FileUtils2.extractAudioTrack(recordInfo.localPath, tempAudioPath)
                 if (!(extractSuccess && moveToTaskDir(
                        File(
                            tempAudioPath
                        )
                    ))) {
                    return taskResult.apply {
                        obj = null
                        msg = context.getString(R.string.str_convert_fail)
                        success = false
                        des ="convert fail"
                    }
                }
                recordInfo.isVideo = false
                // The suffix comes from the temp mp3's name, and the updated record is written
                // back before the upload.
                recordInfo.suffix = FileUtils2.getFileExtension(File(tempAudioPath))
                AudioDataSourceProvider.createDataSource().updateRecord(recordInfo)
            }
            Logger.debug(TAG, "need upload: isServer:" + isServer + ": url:" + recordInfo.url)
            //2. 需要先上传文件
            toUploadRequest(recordInfo).let {
                // The upload reads the file at recordInfo.localPath, so a missing file fails
                // before any network call.
                if (!FileUtils.isFileExists(it.path)) {
                    taskResult.des =( "need upload but file " + it.path + " not exists")
                    taskResult.success =(false)
                    Logger.debug(TAG, taskResult.des)
                    return taskResult
                }
                Logger.debug(TAG, "upload file: " + it.path)
                url = uploadLocalFile(it)
                Logger.debug(TAG, "upload file success: $url")
                // A null or empty url from uploadLocalFile counts as an upload failure.
                if (url.isNullOrEmpty()) {
                    taskResult.des = "upload fail " + recordInfo.localPath
                    taskResult.success = false
                    Logger.debug(TAG, taskResult.des)
                    return taskResult
                }
            }

            // The non-null assertion holds because the empty and null cases returned above.
            recordInfo.url = url!!
            val database = AudioDataSourceProvider.createDataSource()
            val updateCount = database.updateRecord(recordInfo)
            Logger.debug(TAG, "update db url: count $updateCount")
        }

        val result: Boolean
        // addTask runs only for non-server records that have a url. Its outcome becomes the
        // record's isServer flag.
        if (isServer || url == null) {
            result = true
        } else {
            result = addTask(recordInfo, url)
            recordInfo.isServer =(result)
        }
        if (!result) {
            taskResult.success =(false)
            taskResult.des =("add task fail")
            Logger.debug(TAG, taskResult.des)
            return taskResult
        }
        Logger.debug(
            TAG,
            "add task success:taskId:" + recordInfo.serverId + ",hash:" + recordInfo.audioId
        )

        // Local rows are deleted only after the task was added. If submitTask then fails, those
        // rows are already gone.
        if (recordInfo.audioId != null) {
            // 任务添加成功后，删除本地相同 hash 的记录
            val database = AudioDataSourceProvider.createDataSource()
            val deleteCount = database.deleteByHash(recordInfo.audioId!!)
            Logger.debug(TAG, "remove local count:$deleteCount")
        }
        val submitTask = submitTask(recordInfo, modeCode)
        if (!submitTask) {
            return taskResult.apply {
                success = false
                des = ("start task fail:hash:" + recordInfo.audioId)
                Logger.debug(TAG, des)
            }
        }
        // Status 2 is the value FetchTotalListTask looks for when it starts CheckTransformingTask
        // for server records.
        recordInfo.status = 2
        EventBus.getDefault().post(EBRecordInfoUpdate(recordInfo))
        // 准备轮询来检查翻译
        if (recordInfo.serverId != null) {
            taskResult.success = true
            AudioTaskManager.executeTask(CheckTransformingTask(recordInfo))
        }
        return taskResult
    }

    /**
     * A null createTime or duration is mapped to 0. The file name is name plus "." plus suffix,
     * and isDocument is taken from isVideo.
     */
    private fun toUploadRequest(info: RecordInfo): FileItem {
        FileItem().run {
            path = (info.localPath)
            fileName = info.name + "." + info.suffix
            kind = (info.suffix)
            fileSize = (info.size)
            lastModified = (info.createTime ?: 0)
            isDocument = info.isVideo
            addedTime = info.duration ?: 0
            displayName = (info.name)

            return this
        }

    }

    /**
     * The target is <audio project dir>/<audioId>/<name>.<origin extension>. origin is passed to
     * FileUtils.delete only after a successful copy.
     */
    fun moveToTaskDir(origin: File): Boolean {
        val context = BaseApplication.getInstance()
        val projectDir = StoragePaths.getAudioProjectDir()
        val targetDir = File(projectDir, recordInfo.audioId)

        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        // For example, name "meeting" with origin "x.mp3" gives <project
        // dir>/<audioId>/meeting.mp3.
        val target = File(
            targetDir,
            recordInfo.name + "." + FileUtils2.getFileExtension(
                origin
            )
        )
        val res = FileUtils2.copyFileSafely(context, origin.path, target.path)
        if (res) FileUtils.delete(origin.path)
        return res
    }

    companion object {
        private const val TAG = "SubmitTransformTask"
    }
}
