/*
 * Holds an immutable pair of strings with value equality, so pairs with the same key and value
 * compare equal and hash alike. toString joins decoded literals with the key and value and ends
 * with a parenthesis.
 */
package com.calveria.android.internal

internal class KeyValuePair(val key: String, val value: String) {

    override fun toString(): String {
        return buildString {
            append(decode(""))
            append(key)
            append(decode(""))
            append(value)
            append(')')
        }
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, which keeps the equals and hashCode contract, and
        // the factor 31 makes swapped pairs usually hash differently.
        return 31 * key.hashCode() + value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyValuePair) return false
        return key == other.key && value == other.value
    }

    companion object {
        // Decodes an obfuscated string literal
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (i in s.indices) {
                // Each character is XORed with a fixed constant and with its own index, so the
                // same character maps differently at different positions.
                builder.append((s[i].code xor 13311 xor (i % 65535)).toChar())
            }
            return builder.toString()
        }
    }
}
