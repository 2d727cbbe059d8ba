/*
 * Registers and unregisters a phone call state listener, choosing the mechanism by Android SDK
 * level and gating each path on a runtime permission check. Both public methods share the same
 * version threshold and permission lookup, which are derived through decode and the masked
 * constants in _k.
 */
package com.calveria.android.internal

import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import com.calveria.android.signal.CallStateManager
import com.calveria.android.signal.PhoneStateManager
import com.calveria.android.signal.TelephonyConfig
import java.util.concurrent.ExecutorService

object PhoneStateGuard {

    /**
     * Each entry is XORed with a literal at its use site to yield the SDK threshold, decode's
     * start index, its character mask and its step.
     */
    private val _k = longArrayOf(1741968984L, 710156114L, 425403556L, 1230764275L)

    @JvmStatic
    fun registerListener(
        context: Context, config: TelephonyConfig, phoneStateListener: PhoneStateListener, ioExecutor: ExecutorService
    ) {
        // API 31 and above use the call state callback, older versions the PhoneStateListener
        if (Build.VERSION.SDK_INT >= (_k[0].toInt() xor 0x67d45647)) {
            if (SecurityUtils.hasSelfPermission(context, decode(""))) {
                CallStateManager.registerCallStateListener(context, config, ioExecutor)
            }
        } else {
            if (SecurityUtils.hasSelfPermission(context, decode(""))) {
                PhoneStateManager.startListening(context, phoneStateListener)
            }
        }
    }

    /**
     * On the newer path, shutdownNow stops the executor for good, so a later registerListener call
     * needs a fresh executor. The older path stops listening without checking permission.
     */
    @JvmStatic
    fun unregisterListener(
        context: Context, ioExecutor: ExecutorService, phoneStateListener: PhoneStateListener
    ) {
        if (Build.VERSION.SDK_INT >= (_k[0].toInt() xor 0x67d45647)) {
            if (SecurityUtils.hasSelfPermission(context, decode(""))) {
                CallStateManager.unregisterCallStateListener()
                ioExecutor.shutdownNow()
            }
        } else {
            PhoneStateManager.stopListening(phoneStateListener)
        }
    }

    // Decodes an obfuscated string by XOR-ing each character with a fixed key
    @JvmStatic
    fun decode(s: String): String {
        val sb = StringBuilder()
        var i = _k[1].toInt() xor 0x2a541f52
        while (i < s.length) {
            val `_c` = s[i].code
            sb.append((`_c` xor (_k[2].toInt() xor 0x195b7199)).toChar())
            i += _k[3].toInt() xor 0x495bf8f2
        }
        return sb.toString()
    }

}
