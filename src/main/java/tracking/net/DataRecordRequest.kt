/*
 * Stores each event in the local database instead of sending it. shouldRequest builds the event
 * JSON, merges the configured extra params in as top-level fields and saves the result with the
 * current time. It then dispatches a flush event once enough rows are queued. It always returns
 * false, so BaseRequest never builds a body or makes a network call for this request.
 */
package tracking.net

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenvivo.hxcbas.manager.CbasManager
import event.EventModel
import event.RequestBodyBuilder
import event.TrackFlushEvent
import log.Logger
import app.analytics.HxCbasDataEntity

/**
 * 将事件存入数据库，如果数量达到一批送数据最小值，则立即发送
 */
class DataRecordRequest : BaseRequest() {

    override fun onSuccess(entityId: Int, respText: String) {

    }

    override fun buildRequestBody(paramModel: EventModel): String {
        return ""
    }

    override fun shouldRequest(paramModel: EventModel): Boolean {
        val config = CbasManager.getConfig(paramModel.entityId)
        val cache = CbasManager.getCache(paramModel.entityId)
        var eventStr = Gson().toJson(RequestBodyBuilder.build(paramModel, cache))
        // An extra param whose key already exists in the event JSON replaces that field, because
        // JsonObject.add overwrites an existing member.
        config.extraParams?.params?.let { map ->
            val jsonElement = Gson().fromJson(eventStr, JsonObject::class.java)
            map.forEach {
                jsonElement.add(it.key, Gson().toJsonTree(it.value))
            }
            eventStr = Gson().toJson(jsonElement)
        }
        Logger.debug("DataRecord :\n$eventStr")
        CbasManager.getDatabaseManager().insert(HxCbasDataEntity(null, paramModel.entityId, eventStr, System.currentTimeMillis()))
        // The query is limited to batchSize rows. For example, with a batchSize of 20 a flush is
        // dispatched once the query returns 20 rows.
        val cacheEvent = CbasManager.getDatabaseManager().query(paramModel.time, paramModel.entityId, cache.batchSize)
        if (cacheEvent.size >= cache.batchSize) {
            CbasManager.dispatchEvent(TrackFlushEvent(paramModel.entityId))
        }
        return false
    }

    override fun getPath(): String {
        return ""
    }
}
