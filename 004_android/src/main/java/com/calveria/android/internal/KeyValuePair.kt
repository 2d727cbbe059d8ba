/*
 * Holds an immutable pair of strings whose equals and hashCode use both fields, plus a decode
 * routine that XORs each character against a fresh shift-register sequence and builds toString's
 * fixed text.
 */
package com.calveria.android.internal

class KeyValuePair(val key: String, val value: String) {

    override fun toString(): String {
        return StringBuilder(decode("")).append(key).append(decode("")).append(value)
            .append(')').toString()
    }

    override fun hashCode(): Int {
        // Multiplying by 31 makes a swapped key and value usually hash differently; overflow
        // simply wraps.
        return (key.hashCode() * 31) + value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyValuePair) return false
        if (key != other.key) return false
        if (value != other.value) return false
        return true
    }


    companion object {

        // XORs each character with the next state of a 16-bit shift register
        @JvmStatic
        fun decode(s: String): String {
            val sb = StringBuilder()
            // The register restarts here on every call, so equal inputs give equal outputs, and
            // decoding twice returns the input.
            var state = 0xAFDE
            for (i in s.indices) {

                val bit = ((state shr 0) xor (state shr 2) xor (state shr 3) xor (state shr 5)) and 1
                state = ((state shr 1) or (bit shl 15)) and 0xFFFF
                sb.append((s[i].code xor state).toChar())
            }
            return sb.toString()
        }

    }

}
