/*
 * Ignores the error it receives and returns a new argument-less InfoResult.
 */
package com.calveria.android.context

internal class FailureBlock {
    suspend operator fun invoke(error: Throwable): InfoResult {
        return InfoResult()
    }
}
