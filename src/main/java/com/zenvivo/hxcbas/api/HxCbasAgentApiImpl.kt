/*
 * Implements IHxCbasAgentApi and hands every call to CbasManager. ServiceLoader can discover it
 * through the service entry that AutoService generates.
 */
package com.zenvivo.hxcbas.api

import androidx.annotation.Keep
import com.google.auto.service.AutoService
import com.zenvivo.event_capture_api.interfaces.IHxCbasAgentApi
import com.zenvivo.hxcbas.manager.CbasManager
import config.AppConfig
import capture.CaptureGuideHelper
import capture.CaptureOverlayHelper
import events.EventModelImpl

@AutoService(IHxCbasAgentApi::class)
@Keep
class HxCbasAgentApiImpl : IHxCbasAgentApi {


    override fun init(configIApi: AppConfig): Int {
        return CbasManager.initialize(configIApi)

    }

    override fun setUserId(type: Int, uid: String) {
        // The processor for type must already exist, so init must first run with a config that
        // yields that type.
        CbasManager.getCache(type).userId = uid
    }

    override fun doEvent(modelI: CaptureGuideHelper) {
        // Copies the helper's fields into an EventModelImpl. Its processorType selects the
        // processor that handles the event.
        CbasManager.dispatchEvent(
            EventModelImpl(
                modelI.entityId, modelI.type,
                modelI.content, modelI.time, modelI.processorType
            )
        )
    }

    override fun doDawnEvent(model: CaptureOverlayHelper) {
        // Dawn events are not handled; the call always fails.
        throw NullPointerException()
    }
}
