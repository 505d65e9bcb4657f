/*
 * Forwards analytics calls to the first IHxCbasAgentApi implementation that ServiceLoader finds,
 * looked up once when the object is first used. If none is found, every call does nothing and init
 * returns 0.
 */
package com.zenvivo.event_capture_api.provider

import androidx.annotation.Keep
import com.zenvivo.event_capture_api.interfaces.IHxCbasAgentApi
import config.AppConfig
import capture.CaptureGuideHelper
import capture.CaptureOverlayHelper
import java.util.ServiceLoader

@Keep
object HxCbasAgentProvider {

    private var myService: IHxCbasAgentApi? = ServiceLoader.load(
        IHxCbasAgentApi::class.java,
        IHxCbasAgentApi::class.java.classLoader
    ).firstOrNull()

    fun init(config: AppConfig): Int = myService?.init(config) ?: 0

    fun setUserId(type: Int, uid: String) {
        myService?.setUserId(type, uid)
    }

    fun doEvent(model: CaptureGuideHelper) {
        myService?.doEvent(model)
    }

    /**
     * Overlay models are routed to doDawnEvent, not doEvent.
     */
    fun doEvent(model: CaptureOverlayHelper) {
        myService?.doDawnEvent(model)
    }

}
