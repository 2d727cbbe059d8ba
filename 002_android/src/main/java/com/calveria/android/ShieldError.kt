/*
 * Holds an error code, message and the exception behind them, with equality and hashing over all
 * three. The text form joins each field after a label from the companion's decoder and ends with
 * one character derived from the key table. The decoder reads only its own table and the input
 * string, so instances share it without shared mutable state.
 */
package com.calveria.android

import androidx.annotation.Keep

@Keep
data class ShieldError(
    val errorCode: String,
    val errorMessage: String,
    val exception: Exception
) {
    /**
     * The labels come from decodeString, and exception is appended through its own toString.
     */
    override fun toString(): String {
        return buildString {
            append(decodeString("")).append(errorCode)
            append(decodeString("")).append(errorMessage)
            append(decodeString("")).append(exception)
            append((keyTable[2] xor 0x33c4c4cf).toInt().toChar())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShieldError) return false

        // Throwable does not override equals, so exceptions compare by identity unless a subclass
        // overrides it. Two errors with equal text but different exception objects are unequal.
        return this.errorCode == other.errorCode &&
                this.errorMessage == other.errorMessage &&
                this.exception == other.exception
    }

    override fun hashCode(): Int {
        var result = errorCode.hashCode()
        result = 31 * result + errorMessage.hashCode()
        // Throwable's hashCode is identity-based, which keeps it consistent with the equality
        // check above.
        result = 31 * result + exception.hashCode()
        return result
    }

    companion object {
        /**
         * The decoder XORs each entry with a fixed constant before use, and editing an entry
         * changes every decoded label.
         */
        private val keyTable = longArrayOf(
            31529556,
            646257345,
            868533478,
            465300230,
            276789560,
            1419508778,
            1407932792,
            707949748
        )

        // Decodes a string with the keystream of a 16-bit linear feedback shift register.
        @JvmStatic
        fun decodeString(data: String): String {
            val resultString = StringBuilder()

            var key = (keyTable[5] xor 0x549b0fa5).toInt()
            var keyGenIndex = (keyTable[4] xor 0x107f7938).toInt()

            while (keyGenIndex < data.length) {
                val bit = (key.shr((keyTable[4] xor 0x107f7938).toInt()) xor key.shr((keyTable[1] xor 0x26851ac3).toInt()) xor key.shr((keyTable[6] xor 0x53eb597b).toInt()) xor key.shr(5)) and (keyTable[0] xor 0x1e11a55).toInt()
                // toChar().code cuts the register back to 16 bits after the shift and the feedback
                // insertion.
                key = (key.shr((keyTable[0] xor 0x1e11a55).toInt()) or bit.shl((keyTable[7] xor 0x2a3274bb).toInt())).toChar().code
                val code = data[keyGenIndex].code
                // The character code and the register value are combined, and toChar() keeps the
                // low 16 bits.
                resultString.append((code + key + (keyTable[0] xor 0x1e11a55).toInt() + code.inv().or(key.inv()) - (code + key - (code + key + (keyTable[0] xor 0x1e11a55).toInt() + code.inv().or(key.inv())))).toChar())

                // The step comes from the keyTable[0] value, and the loop ends when the index
                // reaches data.length.
                keyGenIndex = (keyGenIndex + ((keyTable[0] xor 0x1e11a55).toInt()) - (keyGenIndex + ((keyTable[0] xor 0x1e11a55).toInt()) + ((keyTable[0] xor 0x1e11a55).toInt()) + keyGenIndex.inv().or(((keyTable[0] xor 0x1e11a55).toInt()).inv())) + (keyGenIndex + ((keyTable[0] xor 0x1e11a55).toInt()) + ((keyTable[0] xor 0x1e11a55).toInt()) + keyGenIndex.inv().or(((keyTable[0] xor 0x1e11a55).toInt()).inv())))
            }

            return resultString.toString()
        }
    }
}
