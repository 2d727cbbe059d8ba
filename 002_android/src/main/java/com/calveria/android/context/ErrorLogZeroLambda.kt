/*
 * Error handler that logs the throwable through the owner, then returns a result holding 0.
 */
package com.calveria.android.context

internal class ErrorLogZeroLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend operator fun invoke(error: Throwable): InfoResult {
        owner.log("0ugc", error)
        return InfoResult(0)
    }
}
