/*
 * Pairs a session id with the JSON device result it was read from. from() takes the id out of that
 * same JSON. toString, hashCode and equals all work on just those two fields, and decode turns
 * stored strings into the labels toString prints.
 */
package com.calveria.android

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class DeviceIntelligence(val sessionId: String, val data: JSONObject) {
    override fun toString(): String {
        return StringBuilder(decode("")).apply {
            append(sessionId)
            append(decode(""))
            append(data)
            append(')')
        }.toString()
    }
    override fun hashCode(): Int {
        // Combines both fields that equals compares, so equal instances hash alike.
        return sessionId.hashCode() * 31 + data.hashCode()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceIntelligence) return false
        if (sessionId != other.sessionId) return false
        if (data != other.data) return false
        return true
    }
    companion object {
        /** The device result of the backend, which names its session under "session_id". */
        @JvmStatic
        fun from(data: JSONObject): DeviceIntelligence = DeviceIntelligence(data.optString("session_id"), data)

        // XORs each char with the next state of a 16-bit LFSR (taps 0, 2, 3, 5)
        @JvmStatic
        fun decode(input: String): String {
            var seed = 16558
            val output = StringBuilder()
            val inputLength = input.length
            var i = 0
            while (i < inputLength) {
                val byteVal = seed xor (seed shr 2) xor (seed shr 3) xor (seed shr 5)
                val keyBit = byteVal and 1
                // The new state, not the old one, is the key for this char. For example, seed 1
                // gives feedback 1, so the next seed is 1 shr 1 = 0 with bit 15 set, 32768.
                seed = (seed shr 1) or (keyBit shl 15)
                val inputByte = input[i].code
                val decodedChar = inputByte xor seed
                output.append(decodedChar.toChar())
                i++
            }
            return output.toString()
        }
    }
}
