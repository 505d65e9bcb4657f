/*
 * Suspending task that completes with an AudioTaskResult through a Kotlin continuation.
 */
package com.ellevik.scannerhd.audio.audiotask.base;

public interface AudioTask<RESULT> {
    Object execute(kotlin.coroutines.Continuation<? super AudioTaskResult<RESULT>> continuation);
}
