/*
 * Adds only a static string decoder to DeviceInfoCollector, forwarding its context, map and utils
 * unchanged. The decoder walks the input from a start index by a fixed step. It XORs each visited
 * character's code with a mask and with its index modulo a divisor. The start, step, mask and
 * divisor each come from an entry of keys XORed with a literal.
 */
package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class ConfigProbe(
    context: Context,
    map: MutableMap<String, String>,
    utils: NativeUtils
) : DeviceInfoCollector(context, map, utils) {

    companion object {
        private val keys = longArrayOf(
            573221923L,
            807922062L,
            1060952432L,
            618518718L
        )

        // XORs each character with a fixed mask and its index.
        @JvmStatic
        fun decodeString(s: String): String {
            val builder = StringBuilder()
            var i = keys[0].toInt() xor 0x222aac23
            while (i < s.length) {
                val mask = keys[1].toInt() xor 0x30278c6b
                // Same formula as AdvertisingIdCollector.decode, but with its own keys and
                // literals.
                builder.append((s[i].code xor mask xor (i % (keys[3].toInt() xor 0x24dd2741))).toChar())
                i += keys[2].toInt() xor 0x3f3cd971
            }
            return builder.toString()
        }
    }
}
