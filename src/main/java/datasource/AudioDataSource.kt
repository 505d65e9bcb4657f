/*
 * Stored RecordInfo access: four suspend calls for coroutines, plus a plain findById that may
 * return null.
 */
package datasource

import app.record.RecordInfo

/**
 * 录音数据源：本地库中录音记录的增删改查
 */
interface AudioDataSource {

    suspend fun updateRecord(record: RecordInfo): Int

    suspend fun deleteByHash(id: String): Int

    suspend fun insert(record: RecordInfo): Long

    suspend fun getAllRecords(): List<RecordInfo>

    fun findById(generateRandomId: String): RecordInfo?
}
