/*
 * Keeps one process-wide ShieldCrossPlatformParams value that stays null until
 * setCrossPlatformParameters is called. Each later call replaces it, and the getter hands back
 * whatever was last stored.
 */
package com.calveria.android

import kotlin.jvm.JvmStatic

object ShieldCrossPlatformHelper {
    private var crossPlatformParams: ShieldCrossPlatformParams? = null

    @JvmStatic
    fun getCrossPlatformParameters(): ShieldCrossPlatformParams? {
        if (crossPlatformParams == null) {
            return null
        }
        return crossPlatformParams
    }

    @JvmStatic
    fun setCrossPlatformParameters(crossPlatformParams: ShieldCrossPlatformParams) {
        this.crossPlatformParams = crossPlatformParams
    }

    // XORs each char with a fixed 16-bit key and with its position
    @JvmStatic
    fun decode(input: String): String {
        val output = StringBuilder()
        val inputLength = input.length
        var i = 0
        while (i < inputLength) {
            val inputByte = input[i].code
            // The position mask i % 65535 equals i below 65535, so index 1 flips bit 0 on top of
            // the fixed key while index 0 does not. The mask wraps back to 0 at index 65535.
            val decodedChar = (inputByte xor 48829) xor (i % 65535)
            output.append(decodedChar.toChar())
            i++
        }
        return output.toString()
    }
}
