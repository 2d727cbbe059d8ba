package com.calveria.android.context

/** Calls back into its [BatteryCollector] when invoked. */
internal class StartCallback(private val owner: BatteryCollector) : () -> Unit {
    override fun invoke() = owner.handleEvent(String())
}
