/*
 * Calls the owner's handlerCall with a different fixed tag, then returns an argument-less
 * InfoResult.
 */
package com.calveria.android.context

internal class HandlerCallNullLambda2(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend operator fun invoke(): InfoResult {
        owner.handlerCall("2mv4")
        return InfoResult()
    }
}
