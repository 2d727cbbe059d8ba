package com.calveria.android.context

internal class FlagResultsTask(
    private val outer: AppInfoCollector,
    private val checkResults: Map<String, String>
) {

    suspend operator fun invoke(): List<Any?> {
        return listOf(
            outer.buildVersionInfo(checkResults),
            outer.hasFlags(checkResults)
        )
    }
}
