/*
 * Reports a fixed event code to the context and returns an argument-less InfoResult.
 */
package com.calveria.android.context

internal class ResetBlock(private val context: ShieldContext) {
    suspend operator fun invoke(): InfoResult {
        context.reportEvent("e1ho"); return InfoResult()
    }
}
