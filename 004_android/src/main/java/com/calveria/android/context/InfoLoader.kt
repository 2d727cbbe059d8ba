/*
 * Loads several InfoItem tasks concurrently and merges their values into one key map. Each task
 * runs as an async supervisor child on its own dispatcher, and errors or timeouts give empty
 * strings for unfilled keys instead of failing the load.
 */
package com.calveria.android.context

import kotlinx.coroutines.*

class InfoLoader {
    suspend fun loadInfo(items: List<InfoItem>): Map<String, Any?> = withContext(Dispatchers.IO) {
        supervisorScope {
            items.map { item ->
                async(item.dispatcher) {
                    val timeout = item.timeout
                    val keys = item.keys
                    val block: suspend () -> List<Any?> = item.block
                    val map = mutableMapOf<String, Any?>()
                    // Keys that were not filled in get an empty string
                    val fallback: () -> Map<String, Any?> = { keys.forEach { key -> if (!map.containsKey(key)) map[key] = "" }; map }
                    try {
                        withTimeout(timeout) {
                            try {
                                val list: List<Any?> = block()
                                // Values pair with keys by index, so extra values are dropped, and
                                // a shorter list throws here so that the catch below fills only
                                // the keys still unset.
                                keys.forEachIndexed { index, key: String -> map[key] = list[index] }
                                map
                            } catch (e: Throwable) {
                                fallback()
                            }
                        }
                    } catch (e: TimeoutCancellationException) {
                        fallback()
                    }
                }
            }.let { deferreds ->
                val result = mutableMapOf<String, Any?>()
                // Results are awaited in item order, so a key shared by several items keeps the
                // last one's value.
                for (deferred in deferreds) {
                    result.putAll(deferred.await())
                }
                result
            }
        }
    }
}
