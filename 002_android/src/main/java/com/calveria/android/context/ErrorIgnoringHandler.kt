/*
 * Error handler that ignores the throwable and returns a default InfoResult.
 */
package com.calveria.android.context

internal class ErrorIgnoringHandler {
    suspend operator fun invoke(e: Throwable): InfoResult {
        return InfoResult()
    }
}
