/*
 * Passes each thrown error to the owner's log under a fixed tag.
 */
package com.calveria.android.context

internal class ReportErrorAction(private val owner: ErrorHandler) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) = owner.log("2f7x", t)
}
