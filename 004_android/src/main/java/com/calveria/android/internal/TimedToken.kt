/*
 * Pairs a label with a Long timestamp, using both fields for equality and hashing, and decodes
 * toString's fixed text by XOR with a constant and the character index.
 */
package com.calveria.android.internal

class TimedToken(val label: String, val timestamp: Long) {

    override fun toString(): String {
        return StringBuilder(decode("")).append(label).append(decode("")).append(timestamp)
            .append(')').toString()
    }

    override fun hashCode(): Int {
        return (label.hashCode() * 31) + timestamp.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimedToken) return false
        if (label != other.label) return false
        if (timestamp != other.timestamp) return false
        return true
    }


    companion object {

        // XORs each character with a fixed key and its position
        @JvmStatic
        fun decode(s: String): String {
            val sb = StringBuilder()
            for (i in s.indices) {
                // At index 1, code c becomes c xor 0x9357 xor 1; XOR is symmetric, so running
                // decode twice returns the input.
                sb.append(((s[i].code xor 0x9357) xor (i % 0xFFFF)).toChar())
            }
            return sb.toString()
        }

    }

}
