/*
 * Coroutine exception handler that only logs the exception's message. Failures in scopes that use
 * it are recorded here instead of reaching the thread's default handler.
 */
package com.zenvivo.hxcbas.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger

class ExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.e("Coroutine exception caught : ${exception.localizedMessage}")
    }
}
