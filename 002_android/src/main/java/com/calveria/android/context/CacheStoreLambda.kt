/*
 * Wraps one suspend call: ShieldContext.c receives the owner and the shared concurrent cache, and
 * its return value becomes a new InfoResult.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

internal class CacheStoreLambda(
    private val owner: ShieldContext,
    private val cache: ConcurrentHashMap<String, String>,
) {
    /**
     * The incoming result is ignored, so the output depends only on owner and cache.
     */
    suspend operator fun invoke(result: InfoResult): InfoResult {
        return InfoResult(ShieldContext.c(
            owner,
            cache
        ))
    }
}
