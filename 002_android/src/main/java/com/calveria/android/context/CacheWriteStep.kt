/*
 * Passes the owner, the value from readStoredValue and the shared concurrent map to
 * ContextChecker.persistCache, then reports completion as a Unit-wrapped InfoResult.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

internal class CacheWriteStep(
    private val owner: ContextChecker,
    private val cache: ConcurrentHashMap<String, Any>,
) {

    private companion object {

        val constants: LongArray = longArrayOf(
            686_777_096L
        )
    }

    internal suspend operator fun invoke(value: InfoResult?): InfoResult {
        // readStoredValue is evaluated first, so persistCache receives its result as the second
        // argument.
        ContextChecker.persistCache(owner, ContextChecker.readStoredValue(owner), cache)
        return InfoResult(Unit)
    }
}
