/*
 * Plays one audio file path at a time through an Android MediaPlayer, starting from a given
 * offset. It reports the current position to a progress callback about every 10 ms and calls a
 * completion callback at the end. play creates and owns the player, and pause, resume and stop act
 * on it. The playing and isPaused flags are also set by the companion completion and error
 * handlers, and they drive both the public state and the progress loop.
 */
package com.ellevik.scannerhd.audio.play

import android.content.Context
import android.media.MediaPlayer
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioPlayer(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Backs isPlaying and keeps the progress coroutine looping; every path that ends playback sets
     * it to false.
     */
    private var playing = false
    var isPaused: Boolean = false
        private set
    private var progressJob: Job? = null
    private var progressListener: ((Int) -> Unit)? = null
    private var completionListener: (() -> Unit)? = null
    val isPlaying: Boolean
        get() = playing

    fun pause() {
        mediaPlayer?.let {
            // Acts only while playing, so a repeated pause changes nothing; the progress job is
            // not cancelled here but exits at its next check.
            if (isPlaying) {
                it.pause()
                isPaused = true
                playing = false
            }
        }
    }

    fun play(path: String?, position: Int, progressListener: (progress: Int) -> Unit,
             completionListener: () -> Unit) {
        path ?: return
        this.progressListener = progressListener
        this.completionListener = completionListener
        progressJob?.cancel()
        this.mediaPlayer?.release()
        // The player is stored in the field before prepare, so the catch block can reset it if
        // loading fails.
        val mediaPlayer = MediaPlayer().also { this.mediaPlayer = it }
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            mediaPlayer.seekTo(position)
            mediaPlayer.start()
            playing = true
            isPaused = false
            mediaPlayer.setOnCompletionListener {
                onPlaybackCompleted(mediaPlayer, this@AudioPlayer, it)
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                return@setOnErrorListener onPlaybackError(
                    mediaPlayer,
                    this@AudioPlayer,
                    mp,
                    what,
                    extra
                )
            }
            startProgressUpdates()
        } catch (e: IOException) {
            // On an IOException the player is reset, and the playing and isPaused flags are cleared.
            this.mediaPlayer?.reset()
            playing = false
            isPaused = false
            e.printStackTrace()
        }
    }

    fun stop() {
        // After release the field is nulled, so resume then does nothing and the next play builds
        // a fresh player.
        mediaPlayer?.apply {
            stop()
            reset()
            release()
        }
        playing = false
        progressJob?.cancel()
        mediaPlayer = null
    }

    fun resume() {
       mediaPlayer?.let {
           if (!isPlaying) {
               it.start()
               playing = true
               isPaused = false
               startProgressUpdates()
           }
       }
    }

    private fun startProgressUpdates() {
        progressJob?.cancel() // 停止之前的进度更新
        // Runs on the main dispatcher, so the listener is called on the main thread until playing
        // turns false or the player is nulled.
        progressJob = CoroutineScope(Dispatchers.Main).launch {
            while (isPlaying && mediaPlayer != null) {
                mediaPlayer?.let { mp ->
                    val currentPosition = mp.currentPosition // 获取当前播放位置
                    progressListener?.invoke(currentPosition) // 回调更新
                }
                delay(10) // 每10毫秒更新一次
            }
        }
    }
    companion object {
        private fun onPlaybackCompleted(
            mediaPlayer: MediaPlayer,
            absAudioPlayer: AudioPlayer,
            mp: MediaPlayer?
        ) {
            // Resets the player this listener was attached to and clears both flags, so the
            // progress loop ends at its next check.
            mediaPlayer.reset()
            absAudioPlayer.playing = false
            absAudioPlayer.isPaused = false
            absAudioPlayer.completionListener?.invoke()
        }

        private fun onPlaybackError(
            mediaPlayer: MediaPlayer,
            absAudioPlayer: AudioPlayer,
            mp: MediaPlayer?,
            what: Int,
            extra: Int
        ): Boolean {
            mediaPlayer.reset()
            absAudioPlayer.playing = false
            absAudioPlayer.isPaused = false
            return true
        }
    }
}
