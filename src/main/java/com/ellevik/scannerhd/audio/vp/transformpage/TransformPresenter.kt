/*
 * Drives a playback and export page for one recording, taking the record from
 * AudioRepository.getCurrentAudio and pushing state to a TransformPageView. start must run first:
 * it creates the AudioPlayer from the host activity and caches the record. When the local file is
 * missing, or a status-3 record has no task result, start also fetches details in the background.
 * Playback calls go through startPlayback, whose callbacks feed updateProgress and
 * onPlaybackComplete. exportWord requests a download URL, saves the file to a path from
 * StoragePaths.createDocxPath with retries, and hands its Uri to the view. All coroutines share
 * one Main-dispatched scope, which detachView cancels and then stops the player.
 */
package com.ellevik.scannerhd.audio.vp.transformpage

import analytics.storage.Analytics
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.FileUtils
import com.ellevik.scannerhd.audio.audiotask.AudioTaskManager
import com.ellevik.scannerhd.audio.audiotask.FetchAudioDetailTask
import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.http.AudioRequest
import com.ellevik.scannerhd.audio.play.AudioPlayer
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.vp.submitpage.SubmitActivity
import com.ellevik.scannerhd.scanner.R
import app.record.RecordInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import mvp.BasePresenter
import api2.FileApi
import app.audio.StoragePaths
import app.audio.TimeFormatter

class TransformPresenter(mView: TransformPageView, private val mode: Int) :
    BasePresenter<TransformPageView>(mView), TransformPagePresenter {

    companion object{
        private const val TAG="TransformPresenter"
    }
    /**
     * Cached copy of the current record. start, exportWord and refreshRecord reload it from
     * AudioRepository, and seekTo and updateProgress read its duration in seconds.
     */
    private var currentRecord: RecordInfo? = null
    /**
     * Stays null when start finds no host activity, and then togglePlayback, pausePlayback, seekTo
     * and startPlayback do nothing.
     */
    private var audioPlayer: AudioPlayer? = null

    /**
     * Launched work resumes on the main thread, and IO work is moved off it with
     * withContext(Dispatchers.IO).
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    val pageView: TransformPageView? = mView

    /**
     * Always calls play with startPosition in milliseconds, so seekTo reuses this path rather than
     * moving a running player.
     */
    private fun startPlayback(startPosition: Int) {
        val player = audioPlayer ?: return
        Logger.debug(TAG, "onPlayClick start: ${currentRecord?.localPath}")
        // Returns without playing when FileUtils.isFileExists rejects the local path.
        if (!FileUtils.isFileExists(currentRecord?.localPath)) return
        // The progress value is narrowed to Int before updateProgress, and the completion callback
        // resets the view through onPlaybackComplete.
        player.play(currentRecord?.localPath, startPosition, {
            updateProgress(it.toInt())
        }, {
            onPlaybackComplete()
        })
    }

    override fun startTransform() {
        pageView?.hostActivity?.let {
            // 54 is the from-type handed to SubmitActivity
            SubmitActivity.start(it, 54)
        }
    }

    override fun shareAudio() {
        // Reads the record straight from AudioRepository rather than currentRecord. A null path or
        // a missing file shows the share-failure toast.
        val currentAudio = AudioRepository.getCurrentAudio()
        val localPath = currentAudio?.localPath
        if (localPath != null && FileUtils.isFileExists(localPath)) {
            pageView?.shareUri(UriUtils.file2Uri(File(localPath)))
        }else{
            ToastUtils.showShort(R.string.str_share_fail)
        }
    }

    override fun checkCompleted() {
        // In mode 52 the detail-show event fires when no record is cached or its status is not 3,
        // so a status-3 record skips it here and takes the completed branch below. In other modes
        // only the completed branch can run.
        if (mode == 52) {
            if (currentRecord != null) {
                if (currentRecord?.status != 3) {
                    Analytics.trackEvent("scannerHD_psc_voicetotext_documentDetail_show", null)
                }
            } else {
                Analytics.trackEvent("scannerHD_psc_voicetotext_documentDetail_show", null)
            }
        }
        if (currentRecord?.status == 3) {
            pageView?.markTranscriptCompleted()
            Analytics.trackEvent("scannerHD_psc_voicetotext_transcripCompleted_show", null)
        }
    }

    override fun togglePlayback() {
        Logger.debug(TAG, "onPlayClick pause : player: $audioPlayer")
        // The three branches cover playing, paused and idle, and the idle case starts from
        // position 0, not from the last seek.
        audioPlayer?.let { player ->
            if (player.isPlaying) {
                // Pause playback
                pausePlayback()
            } else if (player.isPaused) {
                // Resume playback
                player.resume()
            } else {
                startPlayback(0)
            }
        }
    }

    override fun exportWord(showSpeaker: Boolean, showTime: Boolean) {
        val record = AudioRepository.getCurrentAudio()
        // This refreshes the cached record as a side effect, so a null repository value clears
        // currentRecord before the early return.
        currentRecord = record
        if (record == null) {
            return
        }
        scope.launch {
            var exportSuccess = false
            // A null serverId is passed on as an empty string.
            val localWordFilePath = StoragePaths.createDocxPath(record.serverId ?: "", record.name)
            // Runs on Main before the IO block, so the view clears its error text before the
            // request starts.
            pageView?.showErrorMessage("")
            // exportSuccess is set only inside this IO block and read back on Main once
            // withContext returns; every early return leaves it false, which leads to
            // showExportFailed.
            withContext(Dispatchers.IO) {
                // Delete existing file if it exists
                if (FileUtils.isFileExists(localWordFilePath)) {
                    // Clears any earlier export from this path before the request is made.
                    FileUtils.delete(localWordFilePath)
                }
                val response = AudioRequest.getShareWord(record.serverId, showSpeaker, showTime)
                // An unsuccessful HTTP response, a null body or an empty result URL each return
                // early, with exportSuccess still false.
                if (!response.isSuccessful) {
                    Logger.error(TAG, "shareWord request fail")
                    return@withContext
                }
                val body = response.body() ?: return@withContext
                val downloadUrl = body.payload?.result
                if (downloadUrl.isNullOrEmpty()) {
                    return@withContext
                }
                // Retry download up to 3 attempts, waiting after each failed one
                var downloadSuccess = false
                val maxRetries = 3
                // Two failures and then a success make three calls with about two seconds of
                // delay. Three failures also wait after the last attempt, about three seconds in
                // all. delay is cancellable, so cancelling the scope in detachView ends the loop.
                for (i in 1..maxRetries) {
                    downloadSuccess = FileApi.downloadFile(downloadUrl, localWordFilePath)
                    if (downloadSuccess) {
                        break
                    }
                    delay(1000)
                }

                if (downloadSuccess) {
                    exportSuccess = true
                } else {
                    Logger.error(TAG, "shareWord download fail")
                }
            }
            if (exportSuccess) {
                // If the path is null, a successful download shows neither output nor failure.
                if (localWordFilePath != null) {
                    pageView?.showOutput(record.name, UriUtils.file2Uri(File(localWordFilePath)))
                }
            } else {
                pageView?.showExportFailed()
            }
        }
    }

    override fun pausePlayback() {
        audioPlayer?.let { player ->
            if (player.isPlaying) {
                Logger.debug(TAG, "onPlayClick pause")
                player.pause()
                pageView?.showPaused()
            }
        }
    }

    override fun seekTo(progress: Int) {
        if (audioPlayer != null) {
            // Duration is stored in seconds, so 120 becomes 120000 ms, and a missing duration
            // gives 0. fromScaledPercent then maps the progress value against this total.
            val durationMs: Long = currentRecord?.duration?.let { it * 1000 } ?: 0L
                val targetPositionMs =
                TimeFormatter.fromScaledPercent(progress, durationMs)
            startPlayback(targetPositionMs)
        }
    }

    override fun detachView() {
        super.detachView()
        // Once cancelled, this scope starts no new coroutines, so later exportWord or start calls
        // launch no work.
        scope.cancel()
        audioPlayer?.stop()
    }




    override fun refreshRecord(recordInfo: RecordInfo) {
        // Updates are ignored unless their serverId matches the cached record, so with no cached
        // record only an update whose serverId is null passes. The view then gets the repository's
        // record, not the argument.
        if (recordInfo.serverId != currentRecord?.serverId) {
            return
        }
        currentRecord=AudioRepository.getCurrentAudio()
        Log.d(TAG, "refreshStatusChange: status:${currentRecord?.status}")
        pageView?.showFile(currentRecord)
    }

    override fun start() {
        super.start()
        val activity = pageView?.hostActivity
        activity?.let {
            audioPlayer = AudioPlayer(it)
        }
        currentRecord = AudioRepository.getCurrentAudio()
        if (currentRecord == null) {
            // finishPage is requested but start carries on, so the checks below still run on a
            // null record.
            pageView?.finishPage()
        }
        val fileNotExit = !FileUtils.isFileExists(currentRecord?.localPath)
        // Only a status-3 record with a null or empty taskResult counts here; a null record gives
        // false because its status is then null.
        val noTaskResult =
            currentRecord?.taskResult.isNullOrEmpty() && currentRecord?.status == 3
        if (fileNotExit || noTaskResult) {
            // Dispatchers.Main queues this block, so showFile and resetTime below run before it.
            // showLoading comes only after the fetch task returns.
            scope.launch {
                pageView?.showErrorMessage("")
                withContext(Dispatchers.IO) {
                    val synchronizedAudio = AudioRepository.getCurrentAudio()
                    if (synchronizedAudio==null){
                        return@withContext
                    }
                    val task=FetchAudioDetailTask(synchronizedAudio)
                    // A failed task's message is shown as a toast. Either way, showLoading follows
                    // once the IO block ends.
                    var result: AudioTaskResult<Void> = AudioTaskManager.executeTask(task)
                    if(!result.success){
                        ToastUtils.showShort(result.msg)
                    }
                }
                pageView?.showLoading()
            }
        }
        pageView?.showFile(currentRecord)
        resetTime()
    }

    private fun updateProgress(position: Int) {
        pageView?.showPlaying()
        pageView?.let { view ->
            val currentTime = TimeFormatter.formatDuration(position.div(1000L))
            val record = currentRecord
            val totalMillis: Long =
                record?.duration?.let { it * 1000 } ?: 0L
            view.showProgress(
                currentTime,
                TimeFormatter.toScaledPercent(position, totalMillis),
            )
        }
    }

    private fun onPlaybackComplete() {
        pageView?.resetPlayback()
    }

    private fun resetTime() {
        // Resets the time label and progress to the start without touching the player.
        pageView?.showProgress("00:00", 0)
    }


}
