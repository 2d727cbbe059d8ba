/*
 * Logs each thrown error through the owner, using the same tag as ReportErrorAction.
 */
package com.calveria.android.context

internal class ReportErrorAltAction(private val owner: ErrorHandler) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) = owner.log("2f7x", t)
}
