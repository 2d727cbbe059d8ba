/*
 * Polls native state on a pool from ShieldHelper.registerPool until a signature is due. start
 * launches a loop that reads and logs nativeUtils.r4q0 every 5000 ms and checks nativeUtils.dSBh.
 * Once dSBh returns true, the loop calls configData.shouldSendSignature and cancels its own job.
 * stop cancels that same job.
 */
package com.calveria.android.report

import com.calveria.android.internal.MapEncoder
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldHelper
import com.calveria.android.internal.TaggedLogger
import com.calveria.android.telephony.ConfigData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class ReportScheduler(
    private val endpoint: String,
    private val nativeUtils: NativeUtils
) {
    /**
     * Set by start, then cancelled either by the loop itself or by stop.
     */
    private lateinit var job: Job

    fun start(configData: ConfigData) {
        val scope = CoroutineScope(
            ShieldHelper.registerPool(
                endpoint,
                1,
                decodeString("")
            ).asCoroutineDispatcher()
        )

        job = scope.launch {
            runWithRetry(5000L) {
                // A null from r4q0 is replaced by a one-entry map, so the log line always has
                // data.
                val data = nativeUtils.r4q0() ?: mapOf(decodeStringSub("") to MapEncoder.defaultValue())
                TaggedLogger.getDefault().warn(decodeStringSub("") + data)

                // Once the signature is due, report it and stop polling.
                if (nativeUtils.dSBh()) {
                    configData.shouldSendSignature()
                    job.cancel()
                }
            }
        }
    }

    fun stop() {
        // The guard lets stop run before start without throwing
        // UninitializedPropertyAccessException.
        if (::job.isInitialized) {
            job.cancel()
        }
    }

    private suspend fun runWithRetry(delayMs: Long, block: suspend () -> Unit) {
        // Runs the block forever, logging failures, with a pause between runs.
        while (true) {
            try {
                block()
            } catch (e: Exception) {
                TaggedLogger.getDefault().warn(decodeString("") + e)
            }
            // delay sits outside the try, so after cancel the CancellationException it throws ends
            // the loop instead of being logged and retried.
            delay(delayMs)
        }
    }

    // Decodes an obfuscated string literal (XOR with a fixed key and the char index).
    private fun decodeString(str: String): String {
        val key = 0x8BA4
        val start = 0
        val maskLen = 0xFFFF
        val sb = StringBuilder()
        var i = start
        while (i < str.length) {
            // XOR with the key and the position undoes itself. Code 0x41 at index 1 gives 0x41 xor
            // 0x8BA4 xor 1 = 0x8BE4, and the same step turns 0x8BE4 back into 0x41.
            sb.append((str[i].code xor key xor (i % maskLen)).toChar())
            i += 1
        }
        return sb.toString()
    }

    // Decodes an obfuscated string literal (XOR with a fixed key).
    private fun decodeStringSub(str: String): String {
        val key = 0x4308
        val start = 0
        val sb = StringBuilder()
        var i = start
        while (i < str.length) {
            // Unlike decodeString, the position is not mixed in, so equal input chars always give
            // equal output chars.
            sb.append((str[i].code xor key).toChar())
            i += 1
        }
        return sb.toString()
    }
}
