/*
 * Reports the throwable to the owner under a fixed code, then returns a default InfoResult.
 */
package com.calveria.android.context

internal class ErrorReportingHandler(private val owner: ContextChecker) {
    suspend operator fun invoke(error: Throwable): InfoResult {
        owner.reportError("5icg", error)
        return InfoResult()
    }
}
