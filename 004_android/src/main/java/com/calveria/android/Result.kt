/*
 * Models an outcome as either a Success carrying a value or a Failure carrying a ShieldError, both
 * under the Result interface. Each subclass gives itself value equality and its own toString,
 * whose label comes from a decode in that subclass's companion. The two decode functions run the
 * same register from different seeds, so each one reads only strings encoded for its own seed.
 */
package com.calveria.android

import androidx.annotation.Keep

@Keep
interface Result<T> {
    @Keep
    data class Success<T>(val data: T) : Result<T> {
        override fun toString(): String {
            return StringBuilder(decode("")).apply {
                append(data)
                append(')')
            }.toString()
        }
        override fun hashCode(): Int {
            // Null data hashes to 0, matching equals, which counts two Successes that both hold
            // null as equal.
            return if (data == null) 0 else data.hashCode()
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Type arguments are erased at runtime, so only data is compared: Success<Int>(1)
            // equals a Success<Any>(1).
            if (other !is Success<*>) return false
            @Suppress("UNCHECKED_CAST")
            val typed = other as? Success<Any?>
            if (data != typed?.data) return false
            return true
        }
        companion object {
            // XORs each char with the next state of a 16-bit LFSR (taps 0, 2, 3, 5)
            @JvmStatic
            fun decode(input: String): String {
                var seed = 54996
                val output = StringBuilder()
                val inputLength = input.length
                var i = 0
                while (i < inputLength) {
                    val byteVal = seed xor (seed shr 2) xor (seed shr 3) xor (seed shr 5)
                    val keyBit = byteVal and 1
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

    @Keep
    data class Failure<T>(val error: ShieldError) : Result<T> {
        override fun toString(): String {
            return StringBuilder(decode("")).apply {
                append(error)
                append(')')
            }.toString()
        }
        override fun hashCode(): Int {
            // Uses only error, the sole field equals compares, so hashing follows whatever
            // equality ShieldError defines.
            return error.hashCode()
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure<*>) return false
            @Suppress("UNCHECKED_CAST")
            val typed = other as? Failure<Any?>
            if (error != typed?.error) return false
            return true
        }
        companion object {
            // XORs each char with the next state of a 16-bit LFSR (taps 0, 2, 3, 5)
            @JvmStatic
            fun decode(input: String): String {
                // A seed unlike the one in Success gives a different key stream, so a string
                // encoded for one label cannot be read by the other decode.
                var seed = 28807
                val output = StringBuilder()
                val inputLength = input.length
                var i = 0
                while (i < inputLength) {
                    val byteVal = seed xor (seed shr 2) xor (seed shr 3) xor (seed shr 5)
                    val keyBit = byteVal and 1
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
}
