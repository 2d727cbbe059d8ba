/*
 * Starts a background poll once native code is available and the cache allows a check. The poll
 * calls the native check every seven seconds and, on the first true result, tells the given Event
 * to send its signature and then stops. The coroutine runs on an executor that SecurityUtils
 * registers for the endpoint. cancel stops the poll and does nothing if start returned early.
 */
package com.calveria.android.worker

import android.content.Context
import com.calveria.android.internal.Logger
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.signal.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SignatureScheduler(
    context: Context,
    private val endpoint: String,
    private val nativeUtils: NativeUtils
) {

    companion object {
        private val keys = longArrayOf(2130474979L, 636509771L, -1975769390L, 246977868L, 1808706542L, 214081280L)
        private fun decode(s: String): String {
            val sb = StringBuilder()
            var i = keys[3].toInt() xor 0xeb8954c
            val sz = keys[0].toInt() xor 0x7efc77e2
            val k = keys[5].toInt() xor 0xcc2a7ab
            while (i < s.length) {
                val c = s[i].code
                val mixed = c + k + sz + (c.inv() or k.inv())
                sb.append((mixed - (c + k - mixed)).toChar())
                i += sz - (i + sz + sz + (i.inv() or sz.inv())) + (i + sz + sz + (i.inv() or sz.inv()))
            }
            return sb.toString()
        }
    }
    /**
     * Built with an empty LinkedHashMap. Only its shouldCheck result decides whether polling
     * begins.
     */
    private val cache = InfoCollector(LinkedHashMap(), nativeUtils, context)
    private lateinit var job: Job

    fun start(sender: Event) {
        if (!NativeLoader.isNativeAvailable()) {
            return
        }
        val signatureExecutor = SecurityUtils.registerExecutor(
            endpoint,
            keys[0].toInt() xor 0x7efc77e2,
            decode("")
        )
        val scope = CoroutineScope(signatureExecutor.asCoroutineDispatcher())
        job = scope.launch {
            if (cache.shouldCheck()) {
                runWithRetry(7000L) {
                    val isRooted = nativeUtils.dSBh()
                    if (isRooted) {
                        sender.shouldSendSignature()
                        // Cancelling the launched job makes the following delay in runWithRetry
                        // throw, and that ends the loop because delay sits outside the try.
                        this@launch.cancel()
                    }
                }
            }
        }
    }

    fun cancel() {
        // job stays unset when start returned early, so this check avoids an
        // UninitializedPropertyAccessException.
        if (::job.isInitialized) {
            job.cancel()
        }
    }

    // Runs the block over and over, waiting delayMs after each run; failures are logged and retried
    private suspend fun runWithRetry(delayMs: Long, block: suspend () -> Unit) {
        while (true) {
            try {
                block()
            } catch (e: Exception) {
                // Exceptions from block are only logged, and the loop carries on after the delay.
                Logger.getDefault().verbose(decode("") + e, *arrayOf())
            }
            delay(delayMs)
        }
    }
}
