package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

/**
 * Ignores the incoming result and wraps the cache freshness check for the owner.
 */
internal class CacheFlagLambda(
    private val owner: ShieldContext,
    private val cache: ConcurrentHashMap<String, String>,
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(value: InfoResult): InfoResult {
        return InfoResult(ShieldContext.isCacheFresh(owner, cache))
    }
}
