/*
 * Keeps in-memory state for the audio feature in a single object: the audio product list, a
 * product-list payload, the task list and the current record. The audio product list loads lazily.
 * A getter that finds it null starts a request and returns null. The success callback then stores
 * the list sorted newest first and posts EBAudioProdListResultReady so callers can read it again.
 * The object also generates IDs the data source does not yet hold and reports whether a record is
 * in progress.
 */
package com.ellevik.scannerhd.audio.repository

import com.ellevik.scannerhd.audio.audiotask.AudioTaskManager
import com.ellevik.scannerhd.audio.audiotask.FetchTotalListTask
import com.ellevik.scannerhd.audio.eb.EBAudioProdListResultReady
import com.ellevik.scannerhd.audio.http.AudioRequest
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult
import com.ellevik.scannerhd.core.base.BaseApplication
import com.ellevik.scannerhd.core.request.entity.ProductListResultPayload
import com.ellevik.scannerhd.core.retorfit.BaseEntity
import app.record.RecordInfo
import app.net.ResultCallback
import org.greenrobot.eventbus.EventBus
import app.payment3.AlipayApi
import audio.source.AudioDataSourceProvider
import app.audio.StoragePaths.generateUuid
import app.audio.DurationFormatter.parseToMillis as parseTime

object AudioRepository {
    /**
     * Stays null until a response with a payload arrives; nothing here clears it afterwards.
     */
    private var audioProdList: List<AudioProdListResult>? = null
    private var audioTasks: MutableList<RecordInfo>? = null

    private var currentAudio: RecordInfo? = null
    private var productListPayload: ProductListResultPayload? = null
    fun setCurrentAudio(currentAudio: RecordInfo?) {
        this.currentAudio = currentAudio
    }

    fun getCurrentAudio(): RecordInfo? {
        return currentAudio
    }

    fun getAudioProdListOrFetch(): List<AudioProdListResult>? {
        if (audioProdList != null) {
            return audioProdList
        }
        fetchAudioProdList()
        return null
    }
    fun fetchAudioProdList() {
        if (audioProdList != null) {
            return
        }
        val application = BaseApplication.getInstance()
        AudioRequest.getAudioProdList(AudioListCallback(application))
    }
    fun getLatestExpiringAudio(): AudioProdListResult? {
        // 懒加载：仅在首次访问时获取数据
        if (audioProdList == null) {
            // fetchAudioProdList only sends a request; while the list is still null the loop below
            // is skipped and null is returned.
            fetchAudioProdList()
        }

        // The first non-trial item is taken even if its expiredIn is null; later items replace it
        // only when strictly greater, with null counting as 0. For 5, null, 9 the third item wins;
        // for 9, 9 the first is kept.
        var latestExpiring: AudioProdListResult? = null
        audioProdList?.forEach { item ->
            // 过滤掉ID为"audio_trial"的项
            if (item.productId == "audio_trial") return@forEach

            // 更新最新到期项
            if (latestExpiring == null) {
                latestExpiring = item
            } else {
                val currentExpiredIn = item.expiredIn ?: 0L
                val latestExpiredIn = latestExpiring?.expiredIn ?: 0L
                if (currentExpiredIn > latestExpiredIn) {
                    latestExpiring = item
                }
            }
        }

        return latestExpiring
    }

    private class AudioListCallback(application: BaseApplication) :
        ResultCallback<BaseEntity<List<AudioProdListResult>>>(application, false, true){
        override fun onRequestFinished(entity: BaseEntity<List<AudioProdListResult>>?) {
            super.onRequestFinished(entity)
        }
        override fun onSuccess(entity: BaseEntity<List<AudioProdListResult>>?) {
            super.onSuccess(entity)
            // A null payload leaves the list null, so no event is posted and the next getter call
            // sends another request.
            AudioRepository.audioProdList = entity?.payload
            // 按创建时间倒序排列
            AudioRepository.audioProdList = AudioRepository.audioProdList?.sortedWith { o1, o2 ->
                val dateTime1 = parseTime(o2.createdAt, "yyyy-MM-dd HH:mm:ss")
                val dateTime2 = parseTime(o1.createdAt, "yyyy-MM-dd HH:mm:ss")
                // o2 is parsed first, so larger times sort earlier: parsed values 100 for o1 and
                // 200 for o2 give a positive result, placing o2 first.
                compareValues(dateTime1, dateTime2)
            }
            if (AudioRepository.audioProdList != null){
                EventBus.getDefault().post(EBAudioProdListResultReady())
            }
        }
    }
    fun getProductListPayload(): ProductListResultPayload? {
        return productListPayload
    }
    fun setProductListPayload(productListPayload: ProductListResultPayload?) {
        this.productListPayload = productListPayload
    }
    fun fetchProductList() {
        val application = BaseApplication.getInstance()
        AlipayApi.getProductList(ProductListCallback(application))
    }
    private class ProductListCallback(application: BaseApplication) :
        ResultCallback<BaseEntity<ProductListResultPayload>?>(application, false, true){
        override fun onSuccess(entity: BaseEntity<ProductListResultPayload>?) {
            super.onSuccess(entity)
            AudioRepository.setProductListPayload(entity?.payload)
        }
    }
    fun getAudioTasks(): MutableList<RecordInfo>? {
        return audioTasks
    }
    fun setAudioTasks(audioTasks: MutableList<RecordInfo>?) {
        this.audioTasks = audioTasks
    }
    fun generateUniqueId(): String {
        // 生成ID直到数据源中不存在重复
        var id: String?
        do {
            // Repeats until findById returns null, so the ID is absent from the data source when
            // checked.
            id = generateUuid()
        } while (AudioDataSourceProvider.createDataSource().findById(id!!) != null)
        return id!!
    }
    suspend fun fetchTotalList(): List<RecordInfo>? {
        val task = FetchTotalListTask()
        return task.executeSync()
    }
    fun isAudioInProgress(audio: RecordInfo?): Boolean {
        audio ?: return false
        // A null record is never in progress; otherwise the task manager or a status of 2 decides.
        return AudioTaskManager.isTaskExecuting(audio) ||
                audio.status == 2
    }
}
