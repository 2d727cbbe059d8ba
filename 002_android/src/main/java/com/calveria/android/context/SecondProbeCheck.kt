package com.calveria.android.context

import com.calveria.android.appset.ListenerHolder

/** 2nd-probe check — prepares the collector, then runs the second probe. */
internal class SecondProbeCheck(private val outer: RiskCollector) {
    /**
     * Calls prepare before the probe, as the first and third checks do.
     */
    suspend fun check(): Boolean { RiskCollector.prepare(outer); return ListenerHolder.checkSecond() }
}
