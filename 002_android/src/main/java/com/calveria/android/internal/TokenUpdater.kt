/*
 * Launches work on the main dispatcher and records any uncaught failure of that coroutine in
 * token, as the exception's string form. Each dispatch call creates its own scope. The
 * ExceptionHandler placed in the launch context writes back to the TokenUpdater that created it.
 */
package com.calveria.android.internal

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TokenUpdater {

    var token: String = decode("")
        private set

    fun dispatch(
        error: String,
        requests: List<String>
    ) {
        // A new scope is made on each call and is never kept or cancelled here, so each coroutine
        // runs until dispatchBlock returns or throws.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch(ExceptionHandler(this)) {
            dispatchBlock(requests, error)
        }
    }

    private class ExceptionHandler(private val instance: TokenUpdater) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        /**
         * Runs when the launched coroutine fails with an uncaught exception. token then holds its
         * toString, usually the class name followed by the message.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            instance.token = exception.toString()
        }
    }

    companion object {
        // Decodes an obfuscated string literal with a 16-bit LFSR keystream
        @JvmStatic
        fun decode(s: String): String {
            var state = 22592
            val builder = StringBuilder()
            for (index in s.indices) {
                // Bits 0, 2, 3 and 5 feed back. The new bit enters at bit 15 as the state shifts
                // right, and the whole 16-bit state is XORed with each character.
                val bit = ((state shr 0) xor (state shr 2) xor (state shr 3) xor (state shr 5)) and 1
                state = (state shr 1) or (bit shl 15)
                builder.append((s[index].code xor state).toChar())
            }
            return builder.toString()
        }
    }
}
