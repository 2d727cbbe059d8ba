package com.calveria.android.context

class SimpleValueCollector(private val owner: AppInfoCollector) {

    /**
     * A single value is wrapped in a one-element list.
     */
    suspend operator fun invoke(): List<String> {
        return listOf(AppInfoCollector.getSimpleValue(owner))
    }
}
