/*
 * Holds one CbasProcessor per type key. The key is whatever the processor's initialize returns for
 * a config.
 */
package com.zenvivo.hxcbas.manager

import android.util.SparseArray
import cbas.dispatch.CbasProcessor
import config.AppConfig
import logging.Logger

object ProcessorRegistry {

    private val processors: SparseArray<CbasProcessor> = SparseArray()

    fun getProcessors(): SparseArray<CbasProcessor> = processors

    /**
     * Only types returned by register can be looked up.
     */
    fun getProcessor(cstType: Int): CbasProcessor {
        return processors.get(cstType)
    }

    fun register(cbasConfig: AppConfig): Int {
        val cbasProcess = CbasProcessor()
        val key = cbasProcess.initialize(cbasConfig)

        // 防止重复创建
        if (processors.get(key) == null) {
            processors.put(key, cbasProcess)
            Logger.d("processor add to map ,type = $key")
        }

        cbasProcess.sendStartupEvents()
        return key
    }

}
