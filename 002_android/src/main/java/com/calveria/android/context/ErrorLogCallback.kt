package com.calveria.android.context

/**
 * Logs a reported throwable through its [BatteryCollector].
 */
internal class ErrorLogCallback(private val owner: BatteryCollector) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = owner.logError(String(), error)
}
