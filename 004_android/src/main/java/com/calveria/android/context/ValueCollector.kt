package com.calveria.android.context

class ValueCollector(private val owner: AppInfoCollector) {

    /**
     * Wraps the single device id in a list to match the list-returning collector shape.
     */
    suspend operator fun invoke(): List<String> {
        return listOf(AppInfoCollector.getDeviceId(owner))
    }
}
