package com.calveria.android.context

/**
 * Failure handler that logs the throwable under its tag, then yields an empty result.
 */
internal class LogNetworkErrorLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend fun invoke(value: Throwable): InfoResult {
        owner.log("4n5a", value)
        return InfoResult()
    }
}
