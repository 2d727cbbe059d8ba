package com.calveria.android.context

/** 3rd-probe task — runs the third probe check through [RiskCollector.runProbe]. */
internal class ThirdProbeTask(private val outer: RiskCollector) {
    /**
     * The check runs inside RiskCollector.runProbe instead of being called directly.
     */
    suspend fun run(): Boolean = RiskCollector.runProbe { ThirdProbeCheck(outer).check() }
}
