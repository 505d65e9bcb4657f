/*
 * Runs audio tasks either directly in the caller's coroutine or in the background. Background
 * tasks are tracked by their record's audioId, so callers can ask whether that record still has a
 * task running. A background task is entered in a concurrent map, launched from a main-thread
 * scope and moved to the IO dispatcher. The finally block then clears its entry whether execute
 * returns or throws.
 */
package com.ellevik.scannerhd.audio.audiotask

import com.ellevik.scannerhd.audio.audiotask.base.AudioTaskResult
import com.ellevik.scannerhd.audio.audiotask.base.BaseAudioTask
import app.record.RecordInfo
import logging.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AudioTaskManager {

    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds entries only for tasks started through startTaskAsync with a non-empty audioId, and
     * only while they run.
     */
    private val taskMap = ConcurrentHashMap<String, BaseAudioTask<*>>()
    
    /**
     * 执行同步任务
     */
    suspend fun <T> executeTask(task: BaseAudioTask<T>): AudioTaskResult<T> {
        // Not entered in taskMap, so isTaskExecuting never reports a task run this way.
        return task.execute()
    }

    /**
     * 判断任务是否在执行中
     */
    fun isTaskExecuting(recordInfo: RecordInfo): Boolean {
        val isExecuting = taskMap.containsKey(recordInfo.audioId)
        Logger.debug("AudioTaskManager", "is task executing? $isExecuting: mapSize = ${taskMap.size} , recordInfo = ${recordInfo.audioId}")
        return isExecuting
    }

    /**
     * 开始执行异步任务
     */
    fun <T> startTaskAsync(task: BaseAudioTask<T>) {
        // 检查任务是否已经在执行中
        if (task.recordInfo.audioId.length > 0 && taskMap.putIfAbsent(task.recordInfo.audioId, task) != null) {
            // putIfAbsent checks and registers in one atomic step, so when two calls race on the
            // same audioId only one launches.
            Logger.debug("AudioTaskManager","Task with id ${task.recordInfo.serverId} is already running.")
            return  // 直接返回，不启动新的任务
        }
        if (task.recordInfo.audioId.length > 0) {
            taskMap[task.recordInfo.audioId] = task
        }
        Logger.debug("AudioTaskManager", "task map id added:${task.recordInfo.audioId}:task:${task.javaClass.name}")
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    task.execute()
                } catch (e: Exception) {
                    // Failures are only printed; the caller of startTaskAsync is never told, and
                    // the task's result is discarded.
                    e.printStackTrace()
                } finally {
                    // Removing the entry here lets the same audioId be started again afterwards.
                    val removed = taskMap.remove(task.recordInfo.audioId)
                    Logger.debug("AudioTaskManager", "task map id removed:${task.recordInfo.audioId}:${removed?.recordInfo?.hashCode()}")
                }
            }
        }
    }

}
