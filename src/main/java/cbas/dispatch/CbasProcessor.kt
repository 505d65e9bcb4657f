/*
 * Runs event dispatch for one configured app. initialize stores the config, registers an activity
 * lifecycle tracker once, installs a log strategy chosen by the debug mode, creates a fresh event
 * cache, gets an id from KeyMapStore and starts a background handler thread. Events travel as
 * messages to ControllerHandler on that thread, which routes each one by controller id to a
 * registered request object. requestUpload and a Timer-driven UploadTask both queue flush events.
 * initialize must run before getCache or getConfig, because those read lateinit fields.
 */
package cbas.dispatch

import android.os.HandlerThread
import android.os.Message
import com.zenvivo.event_capture_api.event.DebugMode
import com.zenvivo.hxcbas.manager.KeyMapStore
import config.AppConfig
import runtime.ActivityLifecycleTracker
import runtime.EventCache
import log.CsvFormatStrategy
import log.CsvLogStrategy
import log.LogStrategy
import log.Logger
import log.PrettyFormatStrategy
import log.PrettyLogStrategy
import model.EventModel
import model.RefreshTokenEvent
import model.StartupEventModel
import model.TrackFlushEvent
import tracking.net.AccessTokenRequest
import tracking.net.DataRecordRequest
import tracking.net.ErrorReportRequest
import tracking.net.TrackConfigRequest
import tracking.net.TrackInfoRequest
import java.util.Timer
import java.util.TimerTask

internal class CbasProcessor {
    private var uploadTask: UploadTask? = null
    private var timer: Timer? = null
    private lateinit var handler: ControllerHandler
    private lateinit var mCbasConfig: AppConfig
    private lateinit var cache: EventCache
    private var lifecycleTracker: ActivityLifecycleTracker? = null
    /**
     * Assigned by initialize from KeyMapStore; every event built in this class carries it, and the
     * thread name includes it.
     */
    private var processorId: Int = 0

    fun getCache(): EventCache {
        return cache
    }

    fun getConfig(): AppConfig {
        return mCbasConfig
    }

    private fun registerLifecycleTracker() {
        if (lifecycleTracker == null) {
            lifecycleTracker = ActivityLifecycleTracker()
            mCbasConfig.getApplication().registerActivityLifecycleCallbacks(lifecycleTracker)
        }
    }

    private fun createLogStrategy(mode: Int): LogStrategy {
        // The integer mode is compared with DebugMode ordinals: ON gives pretty console output,
        // FILE gives CSV output, and any other value silences logging.
        if (mode == DebugMode.ON.ordinal) {
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag("HX_CBAS").build()
            return PrettyLogStrategy(formatStrategy)
        } else if (mode == DebugMode.FILE.ordinal) {
            val formatStrategy = CsvFormatStrategy.newBuilder().tag("HX_CBAS").build()
            return CsvLogStrategy(formatStrategy)
        }
        return NoOpLogStrategy()
    }

    /**
     * Extends PrettyLogStrategy but reports no priority as loggable, so every message is dropped.
     */
    private class NoOpLogStrategy : PrettyLogStrategy() {
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return false
        }
    }

    /**
     * Initializes the processor: registers the lifecycle tracker, sets up logging,
     * creates the cache and starts the handler thread. Returns the processor id.
     */
    fun initialize(cbasConfig: AppConfig): Int {
        mCbasConfig = cbasConfig
        registerLifecycleTracker()
        // Clearing first keeps a repeated initialize from stacking strategies left over from an
        // earlier config.
        Logger.clearLogStrategies()
        Logger.addLogStrategy(createLogStrategy(cbasConfig.getDebugMode()))

        cache = EventCache()

        processorId = KeyMapStore.getOrAssignId(cbasConfig.getAppId())
        startHandlerThread()

        return processorId
    }

    /**
     * Dispatches the startup events.
     */
    fun sendStartupEvents() {
        dispatchEvent(RefreshTokenEvent(processorId))
        dispatchEvent(StartupEventModel(processorId))
    }

    fun dispatchEvent(model: EventModel) {
        try {
            // Events sent before initialize has started the handler are dropped without an error.
            if (!::handler.isInitialized) {
                return
            }
            val message = Message.obtain()
            message.obj = model
            // 1 is the only what value that ControllerHandler acts on.
            message.what = 1
            if (model.isHighPriority()) {
                // High-priority models go to the front of the queue, so they are handled before
                // events that are already pending.
                handler.sendMessageAtFrontOfQueue(message)
            } else {
                handler.sendMessage(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestUpload() {
        dispatchEvent(TrackFlushEvent(processorId))
    }

    /**
     * Periodically schedules an upload task at the specified interval (ms).
     * Cancels any existing scheduled task before scheduling a new one.
     */
    fun schedulePeriodicUpload(intervalMillis: Long) {
        // Replacing both the timer and the task means only one periodic upload runs after repeated
        // calls; the first run waits a full interval, so 60000 gives flushes at 60 s, 120 s and so
        // on.
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
        if (uploadTask != null) {
            uploadTask?.cancel()
            uploadTask = null
        }
        timer = Timer()
        uploadTask = UploadTask()
        timer?.schedule(uploadTask, intervalMillis, intervalMillis)
    }

    private fun startHandlerThread() {
        // On a repeated initialize the old looper quits safely, letting messages that are already
        // due finish, before a new thread and handler replace it.
        if (::handler.isInitialized) handler.looper.quitSafely()
        val handlerThread = HandlerThread("HX-CBAS-THREAD-$processorId")
        handlerThread.start()
        // Controllers are keyed by id, and the id that each event reports picks the one that
        // handles it.
        handler = ControllerHandler(handlerThread.looper).apply {
            registerController(0, AccessTokenRequest())
            registerController(1, TrackConfigRequest())
            registerController(3, DataRecordRequest())
            registerController(2, TrackInfoRequest())
            registerController(4, ErrorReportRequest())
        }
    }

    inner class UploadTask : TimerTask() {
        override fun run() {
            // Flushes are skipped while the cache reports uploads disabled; the timer keeps firing
            // and checks again next interval.
            if (!cache.isUploadEnable()) {
                Logger.d(
                    "HxCbasProcessor",
                    "UploadTimeTask ---> isUploadEnable is false"
                )
                return
            }
            dispatchEvent(TrackFlushEvent(processorId))
        }
    }

    companion object
}
