/*
 * Calls the owner's handlerCall with a fixed tag, then returns an InfoResult holding 0.
 */
package com.calveria.android.context

internal class HandlerCallZeroLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend operator fun invoke(): InfoResult {
        owner.handlerCall("yfcn")
        return InfoResult(0)
    }
}
