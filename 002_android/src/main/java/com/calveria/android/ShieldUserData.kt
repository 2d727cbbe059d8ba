/*
 * Holds a screen name and an optional mutable userId, with equality, hashing and text based on the
 * screen name alone. The text form is a decoded label, the name and one character derived from the
 * key table. The companion's decoder reads only its table and input, so instances share it safely
 * with no mutable shared state.
 */
package com.calveria.android

import androidx.annotation.Keep

@Keep
data class ShieldUserData(
    val screenName: String,
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode, toString and the data class
     * copy(). Two objects with different userId values still compare equal.
     */
    var userId: String? = null

    override fun toString(): String {
        return buildString {
            append(decodeString("")).append(screenName)
            // The closing character comes from keyTable[1] XORed with a constant.
            append((keyTable[1] xor 0x75468c5c).toInt().toChar())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShieldUserData) return false
        // userId is ignored here, matching hashCode, so these objects are keyed by screen name in
        // sets and maps.
        return this.screenName == other.screenName
    }

    override fun hashCode(): Int {
        return screenName.hashCode()
    }

    companion object {
        /**
         * Each entry is XORed with a fixed constant before use as seed, shift or step, and editing
         * one changes the decoded label.
         */
        private val keyTable = longArrayOf(
            984108180,
            1967557749,
            1726028543,
            814881301,
            2085810165,
            1905932469,
            324584853
        )

        // Decodes a string with the keystream of a 16-bit linear feedback shift register.
        @JvmStatic
        fun decodeString(data: String): String {
            val resultString = StringBuilder()

            var key = (keyTable[3] xor 0x309205da).toInt()
            var keyGenIndex = (keyTable[2] xor 0x66e11aff).toInt()

            while (keyGenIndex < data.length) {
                val bit = (key.shr((keyTable[2] xor 0x66e11aff).toInt()) xor key.shr((keyTable[4] xor 0x7c52eff7).toInt()) xor key.shr((keyTable[5] xor 0x719a38b6).toInt()) xor key.shr(5)) and (keyTable[0] xor 0x3aa84c95).toInt()
                // toChar().code keeps the register at 16 bits after the shift and the feedback
                // insertion.
                key = (key.shr((keyTable[0] xor 0x3aa84c95).toInt()) or bit.shl((keyTable[6] xor 0x1358c59a).toInt())).toChar().code
                val code = data[keyGenIndex].code
                // The input code and the register value are mixed, and toChar() keeps the low 16
                // bits.
                resultString.append((code + key + (keyTable[0] xor 0x3aa84c95).toInt() + code.inv().or(key.inv()) - (code + key - (code + key + (keyTable[0] xor 0x3aa84c95).toInt() + code.inv().or(key.inv())))).toChar())

                // The step is derived from keyTable[0], and the loop stops once the index reaches
                // data.length.
                keyGenIndex = (keyGenIndex + ((keyTable[0] xor 0x3aa84c95).toInt()) - (keyGenIndex + ((keyTable[0] xor 0x3aa84c95).toInt()) + ((keyTable[0] xor 0x3aa84c95).toInt()) + keyGenIndex.inv().or(((keyTable[0] xor 0x3aa84c95).toInt()).inv())) + (keyGenIndex + ((keyTable[0] xor 0x3aa84c95).toInt()) + ((keyTable[0] xor 0x3aa84c95).toInt()) + keyGenIndex.inv().or(((keyTable[0] xor 0x3aa84c95).toInt()).inv())))
            }

            return resultString.toString()
        }
    }

}
