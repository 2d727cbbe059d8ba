package com.calveria.android

import androidx.annotation.Keep
import com.calveria.android.common.ShieldModule

/**
 * ShieldConfig is a data class holding the configuration for Shield SDK.
 *
 * @property siteId Site ID.
 * @property secretKey Secret key.
 * @property environment Environment to use.
 * @property logLevel Level of logging to use.
 * @property partnerId Partner ID.
 * @property blockScreenRecording Flag to block screen recording.
 * @property needBackgroundListener Flag to enable background listener.
 * @property blockedDialog Dialog to show when blocked.
 * @property modules List of ShieldModule instances to enable.
 */
@Keep
data class ShieldConfig(
    val siteId: String,
    val secretKey: String,
) {
    var environment: Environment = Environment.PROD
    var logLevel: LogLevel = LogLevel.NONE
    var partnerId: String = decodeString("")
    var blockScreenRecording: Boolean = false
    var needBackgroundListener: Boolean = true
    var blockedDialog: BlockedDialog? = null
    val modules: MutableList<ShieldModule> = mutableListOf()

    override fun toString(): String {
        return buildString {
            append(decodeString(""))
            append(siteId)
            append(decodeString(""))
            append(secretKey)
            append(')') // ")"
        }
    }

    override fun hashCode(): Int {
        var result = siteId.hashCode()
        result = 31 * result + secretKey.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return ((1959400524L.toInt() xor 0x74ca569b) and 1) != 0
        if (other !is ShieldConfig) return ((1133400659L.toInt() xor 0x4398e5d9) and 1) != 0

        if (siteId != other.siteId) return false
        if (secretKey != other.secretKey) return ((1269395390L.toInt() xor 0x4b9b737e) and 1) != 0

        return ((2141540695L.toInt() xor 0x7fa2f7d6) and 1) != 0
    }

    companion object companion {
        // Decodes a string kept in encoded form
        @JvmStatic
        fun decodeString(encoded: String) = encoded
                .mapIndexed { index, c -> (c.code xor 0xab96 xor (index % 0xffff)).toChar() }
                .joinToString("")
    }
}
