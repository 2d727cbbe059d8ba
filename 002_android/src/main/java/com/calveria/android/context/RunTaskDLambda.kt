package com.calveria.android.context

/**
 * Starts the owner's task by tag; returns an empty result, not awaiting completion.
 */
internal class RunTaskDLambda(
    private val owner: ShieldContext,
) : suspend () -> InfoResult {
    override suspend fun invoke(): InfoResult {
        owner.launch("d2qj")
        return InfoResult()
    }
}
