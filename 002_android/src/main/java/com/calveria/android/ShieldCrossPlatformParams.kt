/*
 * Holds a name and version pair as a value type whose equality and hash both use the two fields.
 * Its text form is built from labels produced by the companion's decoder, each followed by a
 * field, and ends with one character derived from the key table. The decoder and its table sit in
 * the companion object, so all instances share them and calls change no shared state.
 */
package com.calveria.android

data class ShieldCrossPlatformParams(
    val name: String,
    val version: String
) {
    /**
     * Each decoded label goes before its field. The closing character comes from keyTable[2] XORed
     * with a constant, so editing that entry changes the output.
     */
    override fun toString(): String {
        return buildString {
            append(decodeString("")).append(name)
            append(decodeString("")).append(version)
            append((keyTable[2] xor 0x772da6f7).toInt().toChar())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShieldCrossPlatformParams) return false

        // Both fields must match, which agrees with hashCode mixing the same two fields.
        return this.name == other.name && this.version == other.version
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // The multiply-by-31 step makes the hash depend on field order, and Int overflow wraps
        // silently.
        result = 31 * result + version.hashCode()
        return result
    }

    companion object {
        /**
         * Entries are only read after XOR with fixed constants. Changing any entry shifts the
         * decoder's seed, shift amounts or step, so it would no longer match the strings passed to
         * decodeString.
         */
        private val keyTable = longArrayOf(
            1131176390,
            1040417464,
            1999480542,
            1311014228,
            1343991933,
            900194161,
            1465645452,
            525931118
        )

        // Decodes a string with the keystream of a 16-bit linear feedback shift register.
        @JvmStatic
        fun decodeString(data: String): String {
            val resultString = StringBuilder()

            var key = (keyTable[5] xor 0x35a7b702).toInt()
            var keyGenIndex = (keyTable[4] xor 0x501bb07d).toInt()

            while (keyGenIndex < data.length) {
                val bit = (key.shr((keyTable[4] xor 0x501bb07d).toInt()) xor key.shr((keyTable[1] xor 0x3e0382ba).toInt()) xor key.shr((keyTable[6] xor 0x575bf98f).toInt()) xor key.shr(5)) and (keyTable[0] xor 0x436c61c7).toInt()
                // toChar().code truncates the shifted register and inserted feedback bit to 16
                // bits, so the state always fits in a Char.
                key = (key.shr((keyTable[0] xor 0x436c61c7).toInt()) or bit.shl((keyTable[7] xor 0x1f591261).toInt())).toChar().code
                val code = data[keyGenIndex].code
                // The input code and the current register value are mixed by these arithmetic and
                // bitwise terms, and toChar() keeps the low 16 bits as the output character.
                resultString.append((code + key + (keyTable[0] xor 0x436c61c7).toInt() + code.inv().or(key.inv()) - (code + key - (code + key + (keyTable[0] xor 0x436c61c7).toInt() + code.inv().or(key.inv())))).toChar())

                // The index moves by an amount built from the keyTable[0] value, and the loop
                // stops once it reaches data.length.
                keyGenIndex = (keyGenIndex + ((keyTable[0] xor 0x436c61c7).toInt()) - (keyGenIndex + ((keyTable[0] xor 0x436c61c7).toInt()) + ((keyTable[0] xor 0x436c61c7).toInt()) + keyGenIndex.inv().or(((keyTable[0] xor 0x436c61c7).toInt()).inv())) + (keyGenIndex + ((keyTable[0] xor 0x436c61c7).toInt()) + ((keyTable[0] xor 0x436c61c7).toInt()) + keyGenIndex.inv().or(((keyTable[0] xor 0x436c61c7).toInt()).inv())))
            }

            return resultString.toString()
        }
    }
}
