package com.calveria.android.context

/**
 * Logs the error under its tag and substitutes zero as the result.
 */
internal class ErrorLogZeroLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend operator fun invoke(p1: Throwable): InfoResult {
        owner.log("0ugc", p1)
        return InfoResult(0)
    }
}
