/*
 * Reports an error message for one entity, sending the device UDID, the cached sign and the
 * ErrorParam message to the report endpoint. The response is ignored.
 */
package tracking.net

import appinfo.AppInfoProvider
import com.google.gson.Gson
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.net.model.req.ErrorRequestModel
import event.ErrorParam
import event.EventModel

class ErrorReportRequest : BaseRequest() {
    override fun buildRequestBody(paramModel: EventModel): String {
        // The cast is unchecked, so any model other than an ErrorParam throws here, and
        // BaseRequest.send catches and logs the exception.
        val errorParam = paramModel as ErrorParam
        val config = CbasManager.getConfig(paramModel.entityId)
        val cache = CbasManager.getCache(paramModel.entityId)
        val udid = AppInfoProvider.getInstance().getUDID(config.application)
        return Gson().toJson(
                ErrorRequestModel(udid, cache.sign, errorParam.message)
        )
    }

    override fun shouldRequest(paramModel: EventModel): Boolean {
        return true
    }

    override fun getPath(): String {
        return "/spider/api/v1/report/message"
    }

    override fun onSuccess(entityId: Int, respText: String) {

    }

}
