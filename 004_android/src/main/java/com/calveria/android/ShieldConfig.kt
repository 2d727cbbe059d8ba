/*
 * Holds the site id and secret key that identify an integration, plus mutable settings assigned
 * after construction. equals and hashCode use only the two constructor values. Configs that differ
 * only in environment, log level, modules or other settings therefore compare and hash as equal.
 */
package com.calveria.android

import androidx.annotation.Keep
import com.calveria.android.common.ShieldModule

@Keep
data class ShieldConfig(val siteId: String, val secretKey: String) {
    var environment: Environment = Environment.PROD
    var logLevel: LogLevel = LogLevel.NONE
    var partnerId: String = decode("")
    var blockScreenRecording: Boolean = false
    var needBackgroundListener: Boolean = true
    var blockedDialog: BlockedDialog? = null
    /**
     * A read-only reference to a list that callers fill in place. Its contents count neither in
     * equals nor in toString.
     */
    val modules: MutableList<ShieldModule> = mutableListOf()

    override fun toString(): String {
        return StringBuilder(decode("")).apply {
            append(siteId)
            append(decode(""))
            append(secretKey)
            append(')')
        }.toString()
    }

    override fun hashCode(): Int {
        return siteId.hashCode() * 31 + secretKey.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShieldConfig) return false
        if (siteId != other.siteId) return false
        if (secretKey != other.secretKey) return false
        return true
    }

    companion object {
        // XORs each char with a fixed 16-bit key
        @JvmStatic
        fun decode(input: String): String {
            val output = StringBuilder()
            val inputLength = input.length
            var i = 0
            while (i < inputLength) {
                val inputByte = input[i].code
                // XOR with one key is its own inverse, so applying decode to its own output gives
                // back the input.
                val decodedChar = inputByte xor 53074
                output.append(decodedChar.toChar())
                i++
            }
            return output.toString()
        }
    }
}
