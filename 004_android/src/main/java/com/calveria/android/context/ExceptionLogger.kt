/*
 * Callable handler that forwards each Throwable it receives to the owning ErrorReporter's
 * reportError.
 */
package com.calveria.android.context

internal class ExceptionLogger(private val owner: ErrorReporter): (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        owner.reportError("", throwable)
    }
}
