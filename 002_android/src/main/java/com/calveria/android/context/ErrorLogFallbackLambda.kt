package com.calveria.android.context

import com.calveria.android.internal.MapEncoder

/**
 * Logs the error under its tag and substitutes the encoder's default value.
 */
internal class ErrorLogFallbackLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend operator fun invoke(p1: Throwable): InfoResult {
        owner.log("fpzq", p1)
        return InfoResult(MapEncoder.defaultValue())
    }
}
