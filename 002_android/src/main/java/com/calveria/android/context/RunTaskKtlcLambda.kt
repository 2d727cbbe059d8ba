package com.calveria.android.context

/**
 * Starts the owner's task by tag; returns an empty result, not awaiting completion.
 */
internal class RunTaskKtlcLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend fun invoke(): InfoResult {
        owner.launch("ktlc")
        return InfoResult()
    }
}
