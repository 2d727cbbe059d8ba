package com.calveria.android.context

/** 2nd-probe task — runs the second probe check through [RiskCollector.runProbe]. */
internal class SecondProbeTask(private val outer: RiskCollector) {
    /**
     * The check runs inside RiskCollector.runProbe instead of being called directly.
     */
    suspend fun run(): Boolean = RiskCollector.runProbe { SecondProbeCheck(outer).check() }
}
