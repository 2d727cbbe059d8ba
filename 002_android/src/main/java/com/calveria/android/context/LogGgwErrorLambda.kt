package com.calveria.android.context

/**
 * Failure handler that logs the throwable under its tag, then yields an empty result.
 */
internal class LogGgwErrorLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend fun invoke(value: Throwable): InfoResult {
        owner.log("ggw5", value)
        return InfoResult()
    }
}
