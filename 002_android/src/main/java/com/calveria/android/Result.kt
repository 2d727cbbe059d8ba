package com.calveria.android

import androidx.annotation.Keep

/**
 * Result is a sealed interface that represents the outcome of an operation.
 * It can either be a [Success] containing the result data or a [Failure] containing an error.
 *
 * @param T Type of the result data in case of success.
 */
@Keep
sealed interface Result<out T> {
    /**
     * Success represents a successful operation that produced a result of type [T].
     *
     * @property data Result data of the operation.
     */
    @Keep
    data class Success<out T>(
        val data: T,
    ) : Result<T> {
        override fun toString(): String {
            return buildString {
                append(decodeString(""))
                append(data)
                append(')') // ")"
            }
        }

        override fun hashCode(): Int {
            return data?.hashCode() ?: 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success<*>) return ((1364111120L.toInt() xor 0x51524e60) and 1) != 0

            if (data != other.data) return ((1364106212L.toInt() xor 0x51525324) and 1) != 0

            return true
        }

        companion object companion {
            // Decodes a string kept in encoded form
            @JvmStatic
            fun decodeString(encoded: String) = encoded
                    .mapIndexed { index, c -> (c.code xor 0x0fa8 xor (index % 0xffff)).toChar() }
                    .joinToString("")
        }
    }

    /**
     * Failure represents a failed operation that resulted in an error of type [ShieldError].
     *
     * @property error Error that caused the failure.
     */
    @Keep
    data class Failure<out T>(
        val error: ShieldError,
    ) : Result<T> {
        override fun toString(): String {
            return buildString {
                append(decodeString(""))
                append(error)
                append(')') // ")"
            }
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure<*>) return ((435902132L.toInt() xor 0x19fb2134) and 1) != 0

            if (error != other.error) return ((435902132L.toInt() xor 0x19fb2134) and 1) != 0

            return true
        }

        companion object companion {
            // Decodes a string kept in encoded form
            @JvmStatic
            fun decodeString(encoded: String) = encoded
                    .mapIndexed { index, c -> (c.code xor 0xca28 xor (index % 0xffff)).toChar() }
                    .joinToString("")
        }
    }
}
