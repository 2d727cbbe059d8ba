/*
 * Calls the owner's handlerCall with a fixed tag, then returns an argument-less InfoResult.
 */
package com.calveria.android.context

internal class HandlerCallEmptyLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend operator fun invoke(): InfoResult {
        owner.handlerCall("6a53")
        return InfoResult()
    }
}
