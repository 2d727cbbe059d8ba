package com.calveria.android.context

class MapCollector(
    private val owner: AppInfoCollector,
    private val params: MutableMap<String, String>
) {

    /**
     * Returns exactly one map, built from the shared params.
     */
    suspend operator fun invoke(): List<Map<String, String>> {
        return listOf(AppInfoCollector.collectMap(owner, params))
    }
}
