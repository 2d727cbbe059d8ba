/*
 * Ignores its input and wraps whatever the owner's resolveCache returns for the shared cache map
 * in a new InfoResult.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

internal class CacheLookupLambda(
    private val owner: ShieldContext,
    private val cache: ConcurrentHashMap<String, String>,
) : suspend (InfoResult) -> InfoResult {
    override suspend operator fun invoke(input: InfoResult): InfoResult {
        return InfoResult(owner.resolveCache(cache))
    }
}
