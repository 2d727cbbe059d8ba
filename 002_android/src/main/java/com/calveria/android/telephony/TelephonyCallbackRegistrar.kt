/*
 * Registers a TelephonyCallback that forwards call-state changes to a CallStateObserver, for API
 * 31 and later. The callback and the TelephonyManager are both created lazily.
 * CallStateCallbackFactory builds one CallStateCallback per registrar instance, and
 * TelephonyManagerProvider looks up the service using a name from its companion's decodeString.
 * The same callback object is reused by registerCallback and unregisterCallback, which is what
 * lets unregistering find it. Exceptions from either call are caught and dropped.
 */
package com.calveria.android.telephony

import android.content.Context
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import java.util.concurrent.Executor

@RequiresApi(Build.VERSION_CODES.S)
class TelephonyCallbackRegistrar(
    context: Context,
    callStateObserver: CallStateObserver,
) {

    private val callback: TelephonyCallback by lazy(CallStateCallbackFactory(callStateObserver))

    private val telephonyManager: TelephonyManager? by lazy(TelephonyManagerProvider(context))

    fun registerCallback(executor: Executor) {
        runCatching {
            // Unregistering first means a repeated registerCallback moves the callback to the new
            // executor instead of registering the same object a second time.
            telephonyManager?.unregisterTelephonyCallback(callback)
            telephonyManager?.registerTelephonyCallback(executor, callback)
        }
    }

    fun unregisterCallback() {
        runCatching {
            // If the manager lookup throws, runCatching absorbs it and the lookup is retried on
            // the next call.
            telephonyManager?.unregisterTelephonyCallback(callback)
        }
    }

    private class TelephonyManagerProvider(
        private val context: Context,
    ) : () -> TelephonyManager {

        override fun invoke(): TelephonyManager {
            return context.getSystemService(decodeString("")) as TelephonyManager
        }

        companion object {

            private val keys = longArrayOf(1403430337L, 803087357L, 378712954L, 178352291L, 898875294L, 178486676L)

            // Decodes an obfuscated literal using a 16-bit shift-register key stream.
            @JvmStatic
            fun decodeString(input: String): String {
                var state = keys[1].toInt() xor 0x2fdeaf3d
                val output = StringBuilder()
                val one = keys[4].toInt() xor 0x3593bf9f
                var i = keys[0].toInt() xor 0x53a6a5c1
                while (i < input.length) {
                    val feedback = (((state shr (keys[0].toInt() xor 0x53a6a5c1)) xor
                            (state shr (keys[2].toInt() xor 0x1692b378)) xor
                            (state shr (keys[3].toInt() xor 0xaa170a0)) xor
                            (state shr 5)) and one).toChar().code
                    // Each pass shifts state right by one and places the feedback bit higher up.
                    // toChar().code then truncates the result to 16 bits, giving a fresh key for
                    // every character.
                    state = ((state shr one) or (feedback shl (keys[5].toInt() xor 0xaa37d9b))).toChar().code
                    val charCode = input[i].code
                    // The combined add, OR and subtract terms mix charCode with the current state,
                    // and the result is cast back to a single Char.
                    output.append((charCode + state + one + (charCode.inv() or state.inv()) -
                            (charCode + state - (charCode + state + one + (charCode.inv() or state.inv())))).toChar())
                    i = i + one - (i + one + one + (i.inv() or one.inv())) + (i + one + one + (i.inv() or one.inv()))
                }
                return output.toString()
            }
        }
    }

    private class CallStateCallbackFactory(
        private val callStateObserver: CallStateObserver,
    ) : () -> TelephonyCallback {

        override fun invoke(): TelephonyCallback {
            return CallStateCallback(callStateObserver)
        }

        private class CallStateCallback constructor(
            private val stateListener: CallStateObserver,
        ) : TelephonyCallback(), TelephonyCallback.CallStateListener {
            /**
             * This runs on the executor passed to registerCallback, and the raw state int is
             * passed through unchanged.
             */
            override fun onCallStateChanged(state: Int) {
                stateListener.onCallStateChanged(state)
            }

            companion object {

                private val keys = longArrayOf(1940036890L, 485691125L, 530808100L, 1630834647L, 2071834813L, 1379568460L)
            }
        }

        companion object {

            private val keys = longArrayOf(157903384L, 1527668573L, 2007274374L, 480621249L, 909690491L, 1155062264L)
        }
    }

    companion object {

        private val keys = longArrayOf(920588038L, 1230158213L, 2093723480L)

        // Decodes an obfuscated literal by mixing each char with a fixed key.
        @JvmStatic
        fun decodeString(input: String): String {
            val output = StringBuilder()
            val one = keys[2].toInt() xor 0x7ccbaf59
            var i = keys[0].toInt() xor 0x36df0f06
            while (i < input.length) {
                val charCode = input[i].code
                val key = keys[1].toInt() xor 0x49523892
                // Unlike the shift-register variant, the same key mixes into every character, so
                // equal input chars produce equal output chars.
                output.append((charCode + key + one + (charCode.inv() or key.inv()) -
                        (charCode + key - (charCode + key + one + (charCode.inv() or key.inv())))).toChar())
                // The two bracketed terms are equal and cancel, so i simply advances by one.
                i = i + one - (i + one + one + (i.inv() or one.inv())) + (i + one + one + (i.inv() or one.inv()))
            }
            return output.toString()
        }
    }
}
