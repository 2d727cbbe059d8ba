/*
 * Reports the error to the context under a fixed code, then returns an argument-less InfoResult.
 */
package com.calveria.android.context

internal class ErrorLogBlock(private val context: ShieldContext) {
    suspend operator fun invoke(error: Throwable): InfoResult {
        context.reportError("y9jc", error); return InfoResult()
    }
}
