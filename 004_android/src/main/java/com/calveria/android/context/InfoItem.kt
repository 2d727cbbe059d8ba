/*
 * One loading task whose block returns values that map by position onto keys, run on dispatcher
 * within a millisecond timeout.
 */
package com.calveria.android.context

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class InfoItem(
    val keys: List<String>,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val timeout: Long = 8000L,
    val block: suspend () -> List<Any?>
)
