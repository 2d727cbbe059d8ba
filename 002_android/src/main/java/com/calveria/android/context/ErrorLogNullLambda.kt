/*
 * Error handler that logs the throwable through the owner and returns an argument-less InfoResult.
 */
package com.calveria.android.context

internal class ErrorLogNullLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend operator fun invoke(error: Throwable): InfoResult {
        owner.log("wdqk", error)
        return InfoResult()
    }
}
