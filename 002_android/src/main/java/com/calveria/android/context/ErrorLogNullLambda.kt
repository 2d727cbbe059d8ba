package com.calveria.android.context

/**
 * Logs the error under its tag and returns an empty result.
 */
internal class ErrorLogNullLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend operator fun invoke(p1: Throwable): InfoResult {
        owner.log("wdqk", p1)
        return InfoResult()
    }
}
