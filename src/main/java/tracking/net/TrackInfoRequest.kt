/*
 * Uploads queued events for one entity. The body builder reads up to batchSize cached rows, gzips
 * their JSON array and AES-encrypts it with the cached key. It then wraps the result with the
 * token, produceId, sentCount and sign. The batch's time range is kept in fields so that onSuccess
 * can delete those rows, and failure codes either drop the batch, dispatch a startup event or
 * report the payload as an error.
 */
package tracking.net

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.net.model.req.TrackInfoRequestModel
import com.zenvivo.hxcbas.net.model.resp.BaseRespModel
import compression.GzipUtils
import event.ErrorParam
import event.EventModel
import event.StartupEventModel
import event.TrackFlushEvent
import app.versioninfo.AesEncryptor

/**
 * 发送事件数据
 */
class TrackInfoRequest : BaseRequest() {
    /**
     * Each buildRequestBody overwrites these with the first and last row times, and onSuccess
     * deletes by them, so they must describe the batch just sent.
     */
    private var firstTimestamp = 0L
    private var lastTimestamp = 0L
    /**
     * Counts 40005 failures since the last success. onSuccess resets it to 0.
     */
    private var decompressErrorCount = 0

    override fun buildRequestBody(paramModel: EventModel): String {
        val cache = CbasManager.getCache(paramModel.entityId)
        val cacheEvents = CbasManager.getDatabaseManager().query(System.currentTimeMillis(), paramModel.entityId, cache.batchSize)
        // With no cached rows the body is empty, which makes BaseRequest skip the network call.
        if (cacheEvents.isEmpty()) return ""

        // 存储最开始和最后的时间，用来删除数据库缓存
        firstTimestamp = cacheEvents.first().time
        lastTimestamp = cacheEvents.last().time

        val jsonArray = JsonArray()
        cacheEvents.forEach {
            jsonArray.add(Gson().fromJson(it.content, JsonObject::class.java))
        }

        val jsonText = jsonArray.toString()
        GzipUtils.initialize(CbasManager.getConfig(paramModel.entityId).application)
        val compress = GzipUtils.compress(jsonText)
        val encryptedData = Base64.encodeToString(AesEncryptor.encrypt(compress, cache.ak), Base64.NO_WRAP)

        return Gson().toJson(
                TrackInfoRequestModel(encryptedData, cache.token, cache.produceId, cache.sentCount, cache.sign, System.currentTimeMillis())
        )
    }

    override fun shouldRequest(paramModel: EventModel): Boolean {
        return true
    }

    override fun getPath(): String {
        return "/spider/api/v1/report/track_info"
    }

    override fun onSuccess(entityId: Int, respText: String) {
        // Only the reportException path skips the sentCount increment. The 40003 path passes an
        // empty string, so it still counts as sent.
        if ("EXCEPTION_FLAG" != respText) {
            CbasManager.getCache(entityId).sentCount++
        }
        // The rows are deleted whether the batch was accepted or dropped after a failure code.
        CbasManager.getDatabaseManager().deleteRange(firstTimestamp, lastTimestamp, entityId)
        decompressErrorCount = 0
    }

    /**
     * 根据不同的返回码进行处理
     */
    override fun onRequestFailed(entityId: Int, respModel: BaseRespModel) {
        when (respModel.code) {
            40003 -> onSuccess(entityId, "")
            40004 -> CbasManager.dispatchEvent(StartupEventModel(entityId))
            40005 -> {
                // The check runs before the increment, so the fifth 40005 in a row is the first
                // one reported. Counts 0 to 3 only increment, and at count 4 the report runs. The
                // report resets the count to 0 through onSuccess, and the increment after it
                // leaves the count at 1.
                if (decompressErrorCount > 3) reportException(entityId, "ERROR_DATA_DECOMPRESSION")
                decompressErrorCount++
            }
            40006 -> reportException(entityId, "ERROR_DATA")
        }
    }

    /**
     * 上报异常信息
     */
    private fun reportException(entityId: Int, errorType: String) {
        // The body is rebuilt with a fresh TrackFlushEvent, which queries the database again and
        // overwrites the stored timestamps. onSuccess then deletes that newly read range.
        CbasManager.dispatchEvent(ErrorParam("$errorType = ${buildRequestBody(TrackFlushEvent(entityId))}", entityId))
        onSuccess(entityId, "EXCEPTION_FLAG")
    }

    companion object {
    }
}
