/*
 * Error handler that swallows the throwable and returns a default InfoResult.
 */
package com.calveria.android.context

internal class ErrorSwallowHandler {
    suspend operator fun invoke(e: Throwable): InfoResult {
        return InfoResult()
    }
}
