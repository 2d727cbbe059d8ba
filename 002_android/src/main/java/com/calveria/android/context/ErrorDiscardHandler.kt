/*
 * Error handler that drops the throwable and returns a default InfoResult.
 */
package com.calveria.android.context

internal class ErrorDiscardHandler {
    suspend operator fun invoke(e: Throwable): InfoResult {
        return InfoResult()
    }
}
