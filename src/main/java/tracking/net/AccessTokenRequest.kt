/*
 * Requests an access token for one entity, sending the app key, app version name, device UDID and
 * OS release. On success, the token, sign and produceId from the response are stored in that
 * entity's cache. A failure with code 40001 dispatches a token refresh event up to three times,
 * and after that it reports an app-key error.
 */
package tracking.net

import android.os.Build
import appinfo.AppInfoProvider
import com.google.gson.Gson
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.net.model.req.AccessTokenRequestModel
import com.zenvivo.hxcbas.net.model.resp.AccessTokenRespModel
import com.zenvivo.hxcbas.net.model.resp.BaseRespModel
import event.ErrorParam
import event.EventModel
import event.RefreshTokenEvent
import utils.AppInfoUtils

class AccessTokenRequest : BaseRequest() {

    /**
     * One counter serves every entity sent through this instance and is never reset, so once three
     * 40001 retries have happened, every later 40001 is reported as an error.
     */
    private var retryCount = 0

    /**
     * 当appKey错误时重新获取，超过3次则上报错误
     */
    override fun onRequestFailed(entityId: Int, respModel: BaseRespModel) {
        // Failure codes other than 40001 are ignored here. Code 40002 never reaches this method
        // because BaseRequest handles it first.
        if (respModel.code == 40001) {
            if (retryCount < 3) {
                CbasManager.dispatchEvent(RefreshTokenEvent(entityId))
                retryCount++
            } else {
                CbasManager.dispatchEvent(ErrorParam("ERROR_APP_KEY", entityId))
            }
        }
    }

    override fun buildRequestBody(paramModel: EventModel): String {
        val config = CbasManager.getConfig(paramModel.entityId)
        val udid = AppInfoProvider.getInstance().getUDID(config.application)
        val osVersion = Build.VERSION.RELEASE
        val appKey = config.appKey
        // The versionCode slot of the request model is filled with the version name string.
        val versionCode = AppInfoUtils.getAppVersionName(config.application)
        return Gson().toJson(
                AccessTokenRequestModel(appKey, versionCode, udid, osVersion)
        )
    }

    override fun shouldRequest(paramModel: EventModel): Boolean {
        return true
    }

    override fun getPath(): String {
        return "/spider/api/v1/access_token"
    }

    override fun onSuccess(entityId: Int, respText: String) {
        val accessTokenRespModel = Gson().fromJson(respText, AccessTokenRespModel::class.java)
        // A response without data leaves the cache untouched.
        val respData = accessTokenRespModel.data ?: return
        val cache = CbasManager.getCache(entityId)
        cache.token = respData.token
        cache.sign = respData.sign
        cache.produceId = respData.produceId
    }

}
