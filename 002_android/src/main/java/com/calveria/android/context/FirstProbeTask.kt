package com.calveria.android.context

/** first-probe task — runs the first probe check through [RiskCollector.runProbe]. */
internal class FirstProbeTask(private val outer: RiskCollector) {
    /**
     * The check runs inside RiskCollector.runProbe instead of being called directly.
     */
    suspend fun run(): Boolean = RiskCollector.runProbe { FirstProbeCheck(outer).check() }
}
