/*
 * Runs a coroutine on behalf of a React Native promise: the block is launched in the given scope,
 * and any exception it lets escape rejects the promise. The block itself must resolve the promise
 * on success.
 */
package ca.lorsazo.dashboard.extensions

import com.facebook.react.bridge.Promise
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun Promise.launch(scope: CoroutineScope, function: suspend CoroutineScope.() -> Unit) {
    val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            this@launch.reject(exception)
        }
    }

    scope.launch(handler, block = function)
}
