/*
 * Ties together the shared Room database, the key map and the per-type processors. initialize must
 * run before any other call. It opens the database once, rebuilds the record store over it and
 * registers a processor. The other methods then look that processor up by its type.
 */
package com.zenvivo.hxcbas.manager

import cbas.dispatch.CbasProcessor
import com.zenvivo.hxcbas.database.HxCbasRoomDatabase
import config.AppConfig
import storage.DatabaseBuilder
import store.RecordStore
import logging.Logger
import events.EventModel

object CbasManager {

    private lateinit var database: HxCbasRoomDatabase
    private lateinit var databaseManager: DatabaseManager

    fun getCache(type: Int) = ProcessorRegistry.getProcessor(type).cache

    fun getConfig(type: Int) = ProcessorRegistry.getProcessor(type).config

    fun getDatabaseManager(): RecordStore = databaseManager

    /**
     * 初始化Cbas配置和数据库(数据库全局唯一)
     */
    fun initialize(cbasConfig: AppConfig): Int {
        if (!::database.isInitialized) {
            val builder = DatabaseBuilder()
            builder.application(cbasConfig.application)
            database = builder.build()
            Logger.d("database init ")
        }
        // Runs on every initialize, replacing the store while the database stays the same.
        databaseManager = DatabaseManager(database)
        KeyMapStore.init(cbasConfig.application)
        return ProcessorRegistry.register(cbasConfig)
    }

    /**
     * 分发事件
     */
    fun dispatchEvent(model: EventModel) {
        ProcessorRegistry.getProcessor(model.processorType).dispatchEvent(model)
    }

    /**
     * 立即上报事件
     */
    fun flushAll() {
        val procs = ProcessorRegistry.getProcessors()
        // With no processors registered, nothing is uploaded.
        if (procs.size() > 0) {
            for (i in 0 until procs.size()) {
                val processor: CbasProcessor? = procs.valueAt(i) as? CbasProcessor
                processor?.requestUpload()
            }
        }
    }

    fun updateSessionTime(type: Int, time: Long) {
        ProcessorRegistry.getProcessor(type).schedulePeriodicUpload(time)
    }

}
