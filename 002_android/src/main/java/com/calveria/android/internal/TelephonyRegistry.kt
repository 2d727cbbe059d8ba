/*
 * Receives phone state changes in one of two ways, chosen by API level. On Android 12 (S) and
 * later it uses a TelephonyCallbackRegistrar driven by an executor, and on older versions it gives
 * a PhoneStateListener to a PhoneStateRegistrar. Both registrars are created lazily, so a device
 * builds only the one its version uses. Every call runs only after a permission check passes, and
 * otherwise does nothing.
 */
package com.calveria.android.internal

import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import com.calveria.android.telephony.PhoneStateRegistrar
import com.calveria.android.telephony.TelephonyCallbackRegistrar
import com.calveria.android.telephony.TelephonyConfig
import java.util.concurrent.ExecutorService

internal class TelephonyRegistry(
    val context: Context,
    val config: TelephonyConfig
) {

    private val listenerTracker: PhoneStateRegistrar by lazy { PhoneStateRegistrar(context) }
    /**
     * This is null below S, so the ?. calls below are skipped there even if that branch were
     * reached.
     */
    private val telephonyTracker: TelephonyCallbackRegistrar? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TelephonyCallbackRegistrar(
                context,
                config
            )
        } else null
    }

    fun registerListener(phoneStateListener: PhoneStateListener, executor: ExecutorService) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // If the permission is not granted, no callback is registered and the caller is not
            // told.
            if (Utils.checkSelfPermission(context, decode(""))) {
                telephonyTracker?.registerCallback(executor)
            }
        } else {
            if (Utils.checkSelfPermission(context, decode(""))) {
                listenerTracker.startListening(phoneStateListener)
            }
        }
    }

    /**
     * Callers always pass both the executor and the listener, but a given device uses only one of
     * them.
     */
    fun unregisterListener(executor: ExecutorService, phoneStateListener: PhoneStateListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (Utils.checkSelfPermission(context, decode(""))) {
                telephonyTracker?.unregisterCallback()
                // The executor is shut down after the callback is removed, so a later
                // registerListener call needs a new executor.
                executor.shutdownNow()
            }
        } else {
            if (Utils.checkSelfPermission(context, decode(""))) {
                listenerTracker.stopListening(phoneStateListener)
            }
        }
    }

    companion object {
        // Decodes an obfuscated string literal
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (i in s.indices) {
                builder.append((s[i].code xor 52602 xor (i % 65535)).toChar())
            }
            return builder.toString()
        }
    }
}
