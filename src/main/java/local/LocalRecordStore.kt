/*
 * Maps RecordInfo objects to and from UserSession rows so they can be stored through the DAO that
 * AudioDataSourceProvider returns. Every public method fetches the DAO again on each call. When
 * the DAO is null, the methods fall back to 0, 0L, an empty list or null instead of throwing.
 */
package local

import audio.source.AudioDataSourceProvider
import datasource.AudioDataSource
import app.userdata.UserSession
import app.record.RecordInfo

class LocalRecordStore : AudioDataSource {

    /**
     * Each assignment pairs with one in toEntity and must stay its mirror. isServer is not
     * stored, so records read back here always have it false.
     */
    private fun UserSession.toRecord(): RecordInfo = RecordInfo().also { r ->
        r.id = syncTime
        r.status = status
        r.fileType = level
        r.audioId = nickname
        r.createTime = createdAt
        r.duration = updatedAt
        r.serverId = avatarUrl
        r.url = phone
        r.isServer = false
        r.name = email
        r.suffix = address
        r.isVideo = isVip
    }

    private fun RecordInfo.toEntity(): UserSession = UserSession().also { u ->
        u.syncTime = id
        u.status = status
        u.level = fileType
        u.nickname = audioId
        u.createdAt = createTime
        u.updatedAt = duration
        u.avatarUrl = serverId
        u.phone = url
        u.email = name
        u.address = suffix
        u.isVip = isVideo
    }

    override suspend fun updateRecord(record: RecordInfo): Int {
        // Returns the DAO's update count, or 0 when no DAO is available, so a caller cannot tell a
        // missing DAO apart from an update that matched no row.
        return AudioDataSourceProvider.getAudioDirectoryDao()?.update(record.toEntity()) ?: 0
    }

    override suspend fun deleteByHash(id: String): Int {
        // The id is passed unchanged to deleteByAudioId, so it must equal the value stored from
        // RecordInfo.audioId.
        return AudioDataSourceProvider.getAudioDirectoryDao()?.deleteByAudioId(id) ?: 0
    }

    override suspend fun insert(record: RecordInfo): Long {
        return AudioDataSourceProvider.getAudioDirectoryDao()?.insert(record.toEntity()) ?: 0L
    }

    override suspend fun getAllRecords(): List<RecordInfo> {
        // A null DAO or a null result gives an empty list. Otherwise each entity is converted in
        // the order the DAO returns them.
        val entities = AudioDataSourceProvider.getAudioDirectoryDao()?.all
        val list = ArrayList<RecordInfo>()
        entities?.let { src -> for (e in src) list.add(e.toRecord()) }
        return list
    }

    /**
     * Unlike the other methods this one is not suspend, so the DAO lookup runs on whatever thread
     * calls it.
     */
    override fun findById(generateRandomId: String): RecordInfo? {
        val entity = AudioDataSourceProvider.getAudioDirectoryDao()?.findByAudioId(generateRandomId)
        return entity?.toRecord()
    }
}
