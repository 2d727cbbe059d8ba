package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

/**
 * Pipeline step that replaces the incoming message with the value looked up for it, using the
 * shared cache.
 */
internal class MessageLookupLambda(
    private val owner: ShieldContext,
    private val cache: ConcurrentHashMap<String, String>,
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(value: InfoResult): InfoResult {
        // Looks up the previous step's message, so that step must have set it.
        return InfoResult(owner.lookup(value.message, cache))
    }
}
