package com.calveria.android.internal

/**
 * A text value paired with a timestamp.
 */
class TimestampedValue(val text: String, val timestamp: Long) {

    override fun toString() = buildString {
        append(decode(""))
        append(text)
        append(decode(""))
        append(timestamp)
        append(')')
    }

    override fun hashCode(): Int {
        var hashCode = text.hashCode()
        hashCode = hashCode * 31
        hashCode += timestamp.hashCode()
        return hashCode
    }

    override fun equals(other: Any?) = (this === other) || (other is TimestampedValue) &&
        text == other.text && timestamp == other.timestamp

    companion object {
        /**
         * Decodes an obfuscated string by XOR-ing each character with a fixed key and its position.
         */
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (i in s.indices) {
                builder.append((s[i].code xor 0xD4A2 xor (i % 0xFFFF)).toChar())
            }
            return builder.toString()
        }
    }
}
