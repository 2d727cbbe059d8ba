/*
 * Error handler that logs the throwable under a fixed tag through the owner, then returns
 * MapEncoder's default value as the result.
 */
package com.calveria.android.context

import com.calveria.android.internal.MapEncoder

internal class ErrorLogFallbackLambda(
    private val owner: ShieldContext,
) : suspend (Throwable) -> InfoResult {
    override suspend operator fun invoke(error: Throwable): InfoResult {
        owner.log("fpzq", error)
        return InfoResult(MapEncoder.defaultValue())
    }
}
