/*
 * Converts any Throwable into a null-valued InfoResult; the error code comes from the second
 * constant, so every failure gets the same code.
 */
package com.calveria.android.context

internal class ErrorFallbackE {

    private companion object {

        val constants: LongArray = longArrayOf(
            1_884_388_420L,
            623_008_334L
        )
    }

    internal suspend operator fun invoke(error: Throwable): InfoResult {
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[1].toInt() xor 0x25225a4f
        )
    }
}
