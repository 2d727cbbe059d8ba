/*
 * Discards the given error and returns an InfoResult built with no arguments.
 */
package com.calveria.android.context

internal class ErrorFallbackBlock {
    suspend operator fun invoke(error: Throwable): InfoResult {
        return InfoResult()
    }
}
