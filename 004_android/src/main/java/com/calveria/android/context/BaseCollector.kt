package com.calveria.android.context

/**
 * Base for collectors that record errors into a shared result map.
 */
abstract class BaseCollector(
    /** Container for data */
    private val results: MutableMap<String, String>
) {

    /**
     * Stores the string form of an exception that occurred during data collection.
     *  @param[key] The key to store the error under.
     *  @param[exception] The occurred exception.
     */
    internal fun recordError(key: String, exception: Throwable) {
        results[key] = exception.toString()
    }

    open fun getTasks(): List<RequestConfig> = emptyList()
}
