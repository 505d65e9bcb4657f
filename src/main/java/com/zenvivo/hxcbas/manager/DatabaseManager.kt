/*
 * Room-backed RecordStore. Writes run as fire-and-forget coroutines on the IO dispatcher, while
 * reads block the calling thread.
 */
package com.zenvivo.hxcbas.manager

import app.analytics.HxCbasDataEntity
import com.zenvivo.hxcbas.database.HxCbasRoomDatabase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import store.RecordStore

class DatabaseManager(private val database: HxCbasRoomDatabase) : RecordStore {

    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

    /**
     * SupervisorJob keeps one failed write from cancelling later ones. Failures only reach
     * exceptionHandler, which logs them.
     */
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob() + exceptionHandler)

    override fun insertData(entity: HxCbasDataEntity) {
        // Returns before the row is stored, and separate launches have no set order. A query or
        // delete right after this call may not see the row.
        scope.launch {
            database.dataDao().insert(entity)
        }
    }

    override fun queryData(startTime: Long, offset: Int, limit: Int): MutableList<HxCbasDataEntity> {
        return database.dataDao().query(startTime, offset, limit)
    }

    override fun deleteDataByTimeRange(startTime: Long, endTime: Long, type: Int) {
        scope.launch {
            database.dataDao().deleteByTimeRange(startTime, endTime, type)
        }
    }
}
