/*
 * Provides the request pipeline shared by the tracking requests. send asks shouldRequest, builds
 * the body, posts it to getPath through BindApiClient and parses the reply as BaseRespModel.
 * Depending on the reply, it then calls onSuccess, the special-code handler or onRequestFailed.
 * Subclasses supply the four abstract steps and may override the failure hook.
 */
package tracking.net

import net.zalvito.BindApiClient
import com.google.gson.Gson
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.net.model.resp.BaseRespModel
import event.EventModel
import event.RefreshTokenEvent
import log.Logger

abstract class BaseRequest {
    /**
     * 开始发送请求
     */
    fun send(paramModel: EventModel) {
        try {
            // Returning false here, or building an empty body below, ends the call without any
            // network traffic. DataRecordRequest uses this to store events locally instead of
            // sending them.
            if (!shouldRequest(paramModel)) return
            val requestBody = buildRequestBody(paramModel)
            if (requestBody.isEmpty()) return
            val requestContent = BindApiClient.instance.requestBindApi(paramModel.entityId, requestBody, getPath())
            if (requestContent.isEmpty()) {
                Logger.debug("Request Content is null")
                return
            }
            val respModel = Gson().fromJson(requestContent, BaseRespModel::class.java)
            if (respModel.isSuccess) {
                // onSuccess receives the raw response text rather than the parsed model, so each
                // subclass parses its own response type.
                onSuccess(paramModel.entityId, requestContent)
            } else if (!handleSpecialCode(paramModel.entityId, respModel)) {
                onRequestFailed(paramModel.entityId, respModel)
            }
        } catch (e: Exception) {
            // Any exception from building the body, making the call or parsing is logged and
            // swallowed, so send never throws to its caller.
            Logger.error("API = ${getPath()} , msg = ${e.message}, stack = ${e.stackTraceToString()}")
        }
    }

    /**
     * 处理特殊返回码，当返回码为40002时，发送刷新事件并返回true
     */
    private fun handleSpecialCode(entityId: Int, respModel: BaseRespModel): Boolean {
        return if (respModel.code == 40002) {
            CbasManager.dispatchEvent(RefreshTokenEvent(entityId))
            true
        } else {
            false
        }
    }

    protected abstract fun onSuccess(entityId: Int, respText: String)

    /**
     * The default does nothing, so failure codes a subclass does not handle are dropped silently.
     */
    open fun onRequestFailed(entityId: Int, respModel: BaseRespModel) {

    }

    protected abstract fun buildRequestBody(paramModel: EventModel): String

    protected abstract fun shouldRequest(paramModel: EventModel): Boolean

    protected abstract fun getPath(): String
}
