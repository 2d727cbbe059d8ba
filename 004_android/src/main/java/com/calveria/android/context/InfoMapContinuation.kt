/*
 * Each invoke returns a new single-entry concurrent map.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal class InfoMapContinuation(private val getCollect: ValueCollector) {
    fun invoke(): ConcurrentMap<String, Any?> =
        ConcurrentHashMap<String, Any?>().apply {
            // A null collected value makes put throw, since ConcurrentHashMap rejects nulls.
            put("", ValueCollector.collectValue(getCollect))
        }
}
