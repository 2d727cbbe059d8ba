/*
 * Forwards context, map, location tracker and utils to BaseDeviceCollector and adds a static
 * decoder driven by a 16-bit shift register. The register is seeded from keys on every call, so
 * results are deterministic. For each visited character, a feedback bit is formed from shifted
 * copies of the state, the state is shifted right with that bit inserted at a key-derived
 * position, and the character is XORed with the new state. The mask applied at each position
 * depends only on how many steps came before it, not on the input's content.
 */
package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class DeviceProbe(
    context: Context,
    map: MutableMap<String, String>,
    tracker: LocationTracker,
    utils: NativeUtils
) : BaseDeviceCollector(context, map, tracker, utils) {

    companion object {
        private val keys = longArrayOf(
            1808491947L,
            1707475087L,
            935213342L,
            1953438020L,
            2131040006L,
            2121900056L
        )

        // XORs each character with the output of a 16-bit shift register.
        @JvmStatic
        fun decode(s: String): String {
            // A fixed seed per call means each call starts the register from the same state.
            var state = keys[0].toInt() xor 0x6bcb4486
            val builder = StringBuilder()
            var i = keys[1].toInt() xor 0x65c6008f
            while (i < s.length) {
                // Feedback combines three key-derived shifts and a literal shift of 5, then masks
                // with the same key-derived value used as the step.
                val bit = ((state shr (keys[1].toInt() xor 0x65c6008f))
                        xor (state shr (keys[2].toInt() xor 0x37be391c))
                        xor (state shr (keys[3].toInt() xor 0x746f1947))
                        xor (state shr 5)) and (keys[4].toInt() xor 0x7f051707)
                // The state is advanced before use, so even the first character is XORed with a
                // stepped state rather than the seed; the mask keeps 16 bits.
                state = ((state shr (keys[4].toInt() xor 0x7f051707))
                        or (bit shl (keys[5].toInt() xor 0x7e79a017))) and 0xFFFF
                // Char is 16 bits, so the XOR with a 16-bit state stays in its range.
                builder.append((s[i].code xor state).toChar())
                i += keys[4].toInt() xor 0x7f051707
            }
            return builder.toString()
        }
    }
}
