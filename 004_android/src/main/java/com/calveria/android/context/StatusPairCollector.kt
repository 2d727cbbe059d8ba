package com.calveria.android.context

import com.calveria.android.internal.SettingsUtils

class StatusPairCollector(
    private val owner: AppInfoCollector,
    private val params: MutableMap<String, String>
) {

    suspend operator fun invoke(): List<Any> {
        val pair = AppInfoCollector.collectStatusPair(owner, params)
        // Writes a value derived from the pair's first element back into the shared params, so
        // later readers of params see it.
        params["l6gv"] = SettingsUtils.randomNumberString(pair.first)
        return listOf(pair.first, pair.second)
    }
}
