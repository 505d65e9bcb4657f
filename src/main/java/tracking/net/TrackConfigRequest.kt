/*
 * Loads the tracking configuration for one entity using its cached token and sign. From the
 * response it stores the decoded key, batch size and buffer size in the cache. The buffer size is
 * also passed on as the session time in milliseconds, and configured is set after all other fields
 * are written.
 */
package tracking.net

import android.util.Base64
import com.google.gson.Gson
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.net.model.req.TrackConfigRequestModel
import com.zenvivo.hxcbas.net.model.resp.TrackConfigRespModel
import event.EventModel

class TrackConfigRequest : BaseRequest() {

    override fun buildRequestBody(paramModel: EventModel): String {
        val cache = CbasManager.getCache(paramModel.entityId)
        return Gson().toJson(TrackConfigRequestModel(cache.token, cache.sign))
    }

    override fun shouldRequest(paramModel: EventModel): Boolean {
        return true
    }

    override fun getPath(): String {
        return "/spider/api/v1/report/track_config"
    }

    override fun onSuccess(entityId: Int, respText: String) {
        val configRespModel = Gson().fromJson(respText, TrackConfigRespModel::class.java)
        val respData = configRespModel.data ?: return
        val cache = CbasManager.getCache(entityId)
        cache.ak = decodeAk(respData.ak)
        cache.batchSize = respData.batchSize
        cache.bufferSize = respData.bufferS
        // The buffer size is multiplied by 1000, so a bufferS of 30 gives a session time of 30000
        // ms.
        CbasManager.updateSessionTime(entityId, cache.bufferSize * 1000L)
        cache.configured = true
    }

    // 只取偶数位置的字符，再做Base64解码
    private fun decodeAk(cipherKey: String): ByteArray {
        var temp = ""
        var index = 0
        cipherKey.forEach {
            if (index++ % 2 == 0) {
                temp += it
            }
        }
        return Base64.decode(temp, Base64.NO_WRAP)
    }
}
