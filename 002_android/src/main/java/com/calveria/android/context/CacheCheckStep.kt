/*
 * Replaces the incoming state with a new InfoResult built from the owner's check of the shared
 * cache.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

internal class CacheCheckStep(private val owner: ContextChecker, private val cache: ConcurrentHashMap<String, Any>) {
    suspend operator fun invoke(state: InfoResult): InfoResult {
        return InfoResult(owner.checkCache(cache))
    }
}
