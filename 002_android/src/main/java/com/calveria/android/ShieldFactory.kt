/*
 * Creates Shield instances by constructing ShieldClient from an Application and a ShieldConfig,
 * with an optional callback for DeviceIntelligence results. The object also carries a decoder
 * whose seed, shifts and step all come from its private key table XORed with constants. Factory
 * calls and decoder calls do not touch each other's state.
 */
package com.calveria.android

import android.app.Application
import androidx.annotation.Keep
import kotlin.jvm.JvmStatic

@Keep
object ShieldFactory {

    private val keyTable = longArrayOf(
        1593167336,
        1080401085,
        421529212,
        1430366716,
        851676710,
        1740844110
    )

    /**
     * Returns the client typed as Shield, so callers only see that interface. The callback goes to
     * the ShieldClient constructor.
     */
    @JvmStatic
    fun createShieldWithCallback(
        application: Application,
        shieldConfig: ShieldConfig,
        callback: Callback<DeviceIntelligence>
    ): Shield {
        return ShieldClient(application, shieldConfig, callback)
    }

    @JvmStatic
    fun createShield(
        application: Application,
        shieldConfig: ShieldConfig,
    ): Shield {
        // Uses the ShieldClient constructor that takes no callback.
        return ShieldClient(application, shieldConfig)
    }

    // Decodes a string with the keystream of a 16-bit linear feedback shift register.
    @JvmStatic
    fun decodeString(data: String): String {
        val resultString = StringBuilder()

        // key starts from keyTable[0] and the index from keyTable[1], each after XOR with its
        // constant.
        var key = (keyTable[0] xor 0x5ef5efaa).toInt()
        var keyGenIndex = (keyTable[1] xor 0x40659cbd).toInt()

        while (keyGenIndex < data.length) {
            val bit = (key.shr((keyTable[1] xor 0x40659cbd).toInt()) xor key.shr((keyTable[2] xor 0x1920067e).toInt()) xor key.shr((keyTable[3] xor 0x5541a9ff).toInt()) xor key.shr(5)) and (keyTable[4] xor 0x32c38e27).toInt()
            // The register shifts and takes in the feedback bit, then is truncated to 16 bits by
            // toChar().code.
            key = (key.shr((keyTable[4] xor 0x32c38e27).toInt()) or bit.shl((keyTable[5] xor 0x67c32c41).toInt())).toChar().code
            val code = data[keyGenIndex].code
            // Each output character mixes the input code with the current register value and keeps
            // the low 16 bits.
            resultString.append((code + key + (keyTable[4] xor 0x32c38e27).toInt() + code.inv().or(key.inv()) - (code + key - (code + key + (keyTable[4] xor 0x32c38e27).toInt() + code.inv().or(key.inv())))).toChar())

            // The index advances by a value derived from keyTable[4], and the loop ends at
            // data.length.
            keyGenIndex = (keyGenIndex + ((keyTable[4] xor 0x32c38e27).toInt()) - (keyGenIndex + ((keyTable[4] xor 0x32c38e27).toInt()) + ((keyTable[4] xor 0x32c38e27).toInt()) + keyGenIndex.inv().or(((keyTable[4] xor 0x32c38e27).toInt()).inv())) + (keyGenIndex + ((keyTable[4] xor 0x32c38e27).toInt()) + ((keyTable[4] xor 0x32c38e27).toInt()) + keyGenIndex.inv().or(((keyTable[4] xor 0x32c38e27).toInt()).inv())))
        }

        return resultString.toString()
    }

}
