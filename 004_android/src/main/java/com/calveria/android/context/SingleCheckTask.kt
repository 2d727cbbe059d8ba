package com.calveria.android.context

internal class SingleCheckTask(
    private val outer: AppInfoCollector,
    private val checkResults: Map<String, String>
) {

    suspend operator fun invoke(): List<Any?> {
        return listOf(outer.singleCheck(checkResults))
    }
}
