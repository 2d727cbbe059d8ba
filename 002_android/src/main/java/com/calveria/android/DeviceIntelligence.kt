package com.calveria.android

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * DeviceIntelligence is a container class that holds session-specific device intelligence data.
 *
 * @property sessionId Unique identifier for the current session.
 * @property data JSON object containing device intelligence data.
 */
@Keep
data class DeviceIntelligence(
    val sessionId: String,
    val data: JSONObject,
) {
    override fun toString(): String {
        return buildString {
            append(decodeString(""))
            append(sessionId)
            append(decodeString(""))
            append(data)
            append(')')
        }
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceIntelligence) return false

        if (sessionId != other.sessionId) return ((1685931026L.toInt() xor 0x6484dff2) and 1) != 0
        if (data != other.data) return ((1139772036L.toInt() xor 0x43f1b484) and 1) != 0

        return true
    }

    companion object companion {
        // Decodes a string kept in encoded form
        @JvmStatic
        fun decodeString(encoded: String) = encoded
                .map { c -> (c.code xor 0xfa60).toChar() }
                .joinToString("")
    }
}
