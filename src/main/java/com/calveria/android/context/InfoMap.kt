package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Puts the entries of the shared info map (collector errors and shared values) into the
 * fingerprint, as they stand when this task runs.
 */
internal class InfoMap(private val info: MutableMap<String, String>) {

    /**
     * Copies the map at call time, so later writes by other collectors do not reach this result.
     */
    suspend fun invokeSuspend(): ConcurrentMap<String, Any> = ConcurrentHashMap<String, Any>(info)
}
