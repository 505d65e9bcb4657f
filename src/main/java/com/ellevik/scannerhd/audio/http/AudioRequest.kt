/*
 * Sends the audio-task HTTP calls. Each method writes a small JSON object with a string template,
 * turns it into a request body with JSON_TYPE, and sends it through the AudioTaskApi service built
 * by the inherited createServiceWithToken. Most methods call execute(), which blocks until the
 * reply arrives, so callers must run them off the main thread. getAudioProdList uses enqueue
 * instead, and getTaskList switches itself to Dispatchers.IO. Only editTaskName, getTaskDetail and
 * getTaskList turn failures into error Responses, while the others let exceptions from execute()
 * reach the caller.
 */
package com.ellevik.scannerhd.audio.http

import app.net.NetHeaders
import app.net.ResultCallback
import com.ellevik.scannerhd.audio.http.entity.AddTaskResult
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult
import com.ellevik.scannerhd.audio.http.entity.ShareWordResult
import com.ellevik.scannerhd.audio.http.entity.SubmitTaskResult
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import com.ellevik.scannerhd.audio.http.entity.TaskEditResult
import com.ellevik.scannerhd.core.retorfit.BaseEntity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.Response

object AudioRequest : NetHeaders() {

    /**
     * 开始任务
     * @param taskId 任务ID
     * @param modeCode 任务类型
     */
    @JvmStatic
    fun submitTask(
        taskId: String,
        modeCode: String
    ): Response<BaseEntity<SubmitTaskResult>> {
        // 使用 trimIndent() 去除前导换行和缩进
        val json = """
            {
                "taskId": "$taskId",
                "modeCode": "$modeCode"
            }
        """.trimIndent()

        val requestBody = json.toRequestBody(JSON_TYPE)
        return createServiceWithToken(AudioTaskApi::class.java).startTask(requestBody).execute()
    }

    /**
     * 添加任务
     * @param url 文件地址
     * @param fileName 任务标题
     * @param duration 时长
     * @param createdAt 录音开始时间
     */
    @JvmStatic
    fun addTask(
        url: String,
        fileName: String,
        duration: Long,
        audioId: String,
        createdAt: String
    ): Response<BaseEntity<AddTaskResult>> {
        // taskName goes through JSONObject.quote, which adds the surrounding quotes and escapes
        // quotes and backslashes, so a title containing a double quote still gives valid JSON.
        // duration is written bare, as a JSON number.
        val json = """
            {
                "audioId": "$audioId",
                "file": "$url",
                "taskName": ${JSONObject.quote(fileName)},
                "duration": $duration,
                "createdAt": "$createdAt"
            }
        """

        val requestBody = json.toRequestBody(JSON_TYPE)
        return createServiceWithToken(AudioTaskApi::class.java).addTask(requestBody).execute()
    }

    fun editTaskName(
        serverId: String?,
        newName: String
    ): Response<BaseEntity<TaskEditResult>> {
        // Rejects a null or empty id and an empty name before any request is built.
        if (serverId.isNullOrEmpty() || newName.isEmpty()) {
            Logger.error("AudioRequest", "audioTaskEdit: serverId or newName is empty")
            // Builds a local failed Response with code 400 and an empty body with no media type,
            // so isSuccessful() is false and body() is null for the caller.
            return Response.error(
                400,
                "".toResponseBody(null)
            )
        }
        // As in addTask, the name is escaped with JSONObject.quote, while serverId is inserted as
        // is.
        val json = """
                {
                    "taskId": "$serverId",
                    "taskName": ${JSONObject.quote(newName)}
                }
            """

        val requestBody = json.toRequestBody(JSON_TYPE)
        return createServiceWithToken(AudioTaskApi::class.java).editTask(requestBody).execute()
    }

    /**
     * Asynchronous: enqueue returns at once and the result reaches the callback later, so this
     * method returns nothing and may be called from the main thread.
     */
    fun getAudioProdList(callback: ResultCallback<BaseEntity<List<AudioProdListResult>>>) {
        // The endpoint takes an empty JSON object as its body.
        val requestBody = "{}".toRequestBody(JSON_TYPE)
        createServiceWithToken(AudioTaskApi::class.java).getUserProductList(requestBody)
            .enqueue(callback)
    }

    fun getTaskDetail(taskId: String): Response<BaseEntity<TaskDetail>> {
        // Only an IOException, such as a lost connection or timeout in execute(), is turned into a
        // result; any other exception still propagates.
        try {
            val json = """
            {
                "taskId": "$taskId"
            }
        """.trimIndent()

            val requestBody = json.toRequestBody(JSON_TYPE)

            return createServiceWithToken(AudioTaskApi::class.java)
                .getTaskDetail(requestBody)
                .execute()
        } catch (e: IOException) {
            e.printStackTrace()
            // Synthetic 500 whose error body is plain text with the exception message, not the
            // server's JSON.
            return Response.error<BaseEntity<TaskDetail>>(
                500,
                "Request failed: ${e.message}".toResponseBody("text/plain".toMediaTypeOrNull())
            )
        }
    }

    /**
     * 获取任务列表（suspend函数，在后台线程执行网络请求）
     */
    suspend fun getTaskList(): Response<BaseEntity<List<TaskDetail>>> {
        // withContext returns the Response from whichever branch of the try expression runs, so an
        // IOException or other Exception reaches the caller as a 500 Response instead of being
        // thrown.
        return withContext(Dispatchers.IO) {
            try {
                val json = "{}"
                val requestBody = json.toRequestBody(JSON_TYPE)

                createServiceWithToken(AudioTaskApi::class.java)
                    .getTaskList(requestBody)
                    .execute()
            } catch (e: IOException) {
                e.printStackTrace()
                Response.error<BaseEntity<List<TaskDetail>>>(
                    500,
                    "Network error: ${e.message}".toResponseBody(JSON_TYPE)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Response.error<BaseEntity<List<TaskDetail>>>(
                    500,
                    "Unexpected error: ${e.message}".toResponseBody(JSON_TYPE)
                )
            }
        }
    }


    fun getShareWord(
        taskId: String?,
        showSpeaker: Boolean,
        showTimestamp: Boolean
    ): Response<BaseEntity<ShareWordResult>> {

        // The booleans are sent as the numbers 1 or 0, and a null taskId is written as the text
        // null inside quotes.
        val json = """
                {
                    "taskId": "$taskId",
                    "showSpeaker": ${if (showSpeaker) 1 else 0}, 
                    "showTimestamp": ${if (showTimestamp) 1 else 0}
                }
            """

        val requestBody = json.toRequestBody(JSON_TYPE)
        return createServiceWithToken(AudioTaskApi::class.java).getShareWord(requestBody)
            .execute()
    }

    fun deleteTask(taskId: String): Response<BaseEntity<Void>> {

        val json = """
                {
                    "taskId": "$taskId"
                }
            """

        val requestBody = json.toRequestBody(JSON_TYPE)
        return createServiceWithToken(AudioTaskApi::class.java).deleteTask(requestBody).execute()
    }
}
