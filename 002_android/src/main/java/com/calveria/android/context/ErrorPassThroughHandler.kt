/*
 * Error handler that discards the throwable and returns a default InfoResult.
 */
package com.calveria.android.context

internal class ErrorPassThroughHandler {
    suspend operator fun invoke(e: Throwable): InfoResult {
        return InfoResult()
    }
}
