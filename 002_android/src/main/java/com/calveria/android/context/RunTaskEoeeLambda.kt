package com.calveria.android.context

/**
 * Starts the owner's task by tag; returns an empty result, not awaiting completion.
 */
internal class RunTaskEoeeLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend fun invoke(): InfoResult {
        owner.launch("eoee")
        return InfoResult()
    }
}
