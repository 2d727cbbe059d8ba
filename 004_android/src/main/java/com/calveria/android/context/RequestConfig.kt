/*
 * Bundles a tag with a suspending block that yields a ConcurrentMap, plus a timeout and dispatcher
 * for running it.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class RequestConfig(
    val tag: String,
    val timeoutMillis: Long = 12000L,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val block: suspend () -> ConcurrentMap<String, Any>,
)
