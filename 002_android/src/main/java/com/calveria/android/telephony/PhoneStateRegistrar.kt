/*
 * Registers and unregisters a legacy PhoneStateListener with the system TelephonyManager. The
 * manager is fetched lazily through TelephonyManagerSupplier, which gets its service name from its
 * own decodeString. Each listen call receives an event mask built from the outer companion's keys
 * table. Both public methods wrap the call in runCatching, so errors, including a failed service
 * lookup, are swallowed rather than thrown to the caller.
 */
package com.calveria.android.telephony

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

@Suppress("DEPRECATION")
class PhoneStateRegistrar(
    context: Context,
) {

    /**
     * The manager is resolved on first access inside startListening or stopListening. Kotlin's
     * default synchronized lazy reruns an initializer that threw on the next access instead of
     * caching the failure.
     */
    private val telephonyManager: TelephonyManager? by lazy(TelephonyManagerSupplier(context))

    fun startListening(listener: PhoneStateListener) {
        runCatching {
            // The mask argument is rebuilt on every call by XORing a keys entry with a constant,
            // and a null manager makes the call a no-op.
            telephonyManager?.listen(
                listener,
                keys[0].toInt() xor 0x68c69f9e
            )
        }
    }

    fun stopListening(listener: PhoneStateListener) {
        runCatching {
            telephonyManager?.listen(
                listener,
                keys[1].toInt() xor 0x75418891
            )
        }
    }

    private class TelephonyManagerSupplier(
        private val context: Context,
    ) : () -> TelephonyManager {
        override fun invoke(): TelephonyManager {
            return context.getSystemService(decodeString("")) as TelephonyManager
        }

        companion object {

            private val keys = longArrayOf(1968908909L, 1709707258L, 959655941L, 1542689163L)

            // Decodes an obfuscated literal by mixing each char with a fixed key and its position.
            @JvmStatic
            fun decodeString(input: String): String {
                val output = StringBuilder()
                val one = keys[2].toInt() xor 0x39333004
                var i = keys[0].toInt() xor 0x755b2a6d
                while (i < input.length) {
                    val charCode = input[i].code
                    val key = keys[1].toInt() xor 0x65e888c7
                    output.append(((charCode + key + one + (charCode.inv() or key.inv()) -
                            (charCode + key - (charCode + key + one + (charCode.inv() or key.inv())))) xor
                            (i % (keys[3].toInt() xor 0x5bf36e74))).toChar())
                    // The subtracted and added terms are identical and cancel, so this reduces to
                    // i + one.
                    i = i + one - (i + one + one + (i.inv() or one.inv())) + (i + one + one + (i.inv() or one.inv()))
                }
                return output.toString()
            }
        }
    }

    companion object {

        private val keys = longArrayOf(1757847486L, 1967229073L, 1232001968L, 2111470427L, 214828979L, 714823561L, 772358428L)

        // Decodes an obfuscated literal using a 16-bit shift-register key stream.
        @JvmStatic
        fun decodeString(input: String): String {
            var state = keys[2].toInt() xor 0x496e8d1a
            val output = StringBuilder()
            val one = keys[5].toInt() xor 0x2a9b5788
            var i = keys[1].toInt() xor 0x75418891
            while (i < input.length) {
                val feedback = (((state shr (keys[1].toInt() xor 0x75418891)) xor
                        (state shr (keys[3].toInt() xor 0x7dda7b59)) xor
                        (state shr (keys[4].toInt() xor 0xcce07b0)) xor
                        (state shr 5)) and one).toChar().code
                // toChar().code keeps only the low 16 bits, so state stays within a 16-bit
                // register after the feedback bit is shifted in.
                state = ((state shr one) or (feedback shl (keys[6].toInt() xor 0x2e094113))).toChar().code
                val charCode = input[i].code
                output.append((charCode + state + one + (charCode.inv() or state.inv()) -
                        (charCode + state - (charCode + state + one + (charCode.inv() or state.inv())))).toChar())
                i = i + one - (i + one + one + (i.inv() or one.inv())) + (i + one + one + (i.inv() or one.inv()))
            }
            return output.toString()
        }
    }
}
