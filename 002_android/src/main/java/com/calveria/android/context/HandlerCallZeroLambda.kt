package com.calveria.android.context

/**
 * Calls the owner's handler with its tag, then yields zero.
 */
internal class HandlerCallZeroLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult<Long> {
    override suspend operator fun invoke(): InfoResult<Long> {
        owner.handlerCall("yfcn")
        return InfoResult(0)
    }
}
