/*
 * Takes no input, calls the owner's handlerCall with a fixed tag, then returns MapEncoder's
 * default value wrapped in an InfoResult.
 */
package com.calveria.android.context

import com.calveria.android.internal.MapEncoder

internal class HandlerCallFallbackLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend operator fun invoke(): InfoResult {
        owner.handlerCall("rb1f")
        return InfoResult(MapEncoder.defaultValue())
    }
}
