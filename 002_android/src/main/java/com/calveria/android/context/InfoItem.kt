package com.calveria.android.context

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * A named group of [InfoUnit]s that are collected together on one dispatcher,
 * each unit limited by the given timeout.
 */
internal data class InfoItem(
    val name: String,
    val infoUnits: List<InfoUnit>,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val timeout: Long = 8000L
)
