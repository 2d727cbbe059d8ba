/*
 * Maps any Throwable to a null-valued InfoResult whose error code is computed from the second
 * constant, so all failures share one code.
 */
package com.calveria.android.context

internal class ErrorFallbackN {

    private companion object {

        val constants: LongArray = longArrayOf(
            688_552_267L,
            1_562_190_410L
        )
    }

    internal suspend operator fun invoke(error: Throwable): InfoResult {
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[1].toInt() xor 0x5d1d224b
        )
    }
}
