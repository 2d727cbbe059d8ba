package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

/**
 * Ignores the incoming result and wraps the cache built from the owner and map.
 */
internal class CacheValueLambda(
    private val owner: ShieldContext,
    private val cache: ConcurrentHashMap<String, String>,
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(value: InfoResult): InfoResult {
        return InfoResult(ShieldContext.buildCache(owner, cache))
    }
}
