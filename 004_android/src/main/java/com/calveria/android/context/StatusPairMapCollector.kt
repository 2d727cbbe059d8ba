package com.calveria.android.context

import com.calveria.android.internal.SettingsUtils

class StatusPairMapCollector(
    private val owner: AppInfoCollector,
    private val params: MutableMap<String, String>
) {

    suspend operator fun invoke(): List<Any> {
        val pair = AppInfoCollector.collectStatusPairMap(owner, params)
        // Mutates the shared params under its own key, derived from the first pair element, before
        // returning both elements.
        params["q3cj"] = SettingsUtils.randomNumberString(pair.first)
        return listOf(pair.first, pair.second)
    }
}
