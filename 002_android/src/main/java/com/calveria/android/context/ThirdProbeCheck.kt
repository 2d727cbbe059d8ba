package com.calveria.android.context

import com.calveria.android.appset.ListenerHolder

/** 3rd-probe check — prepares the collector, then runs the third probe. */
internal class ThirdProbeCheck(private val outer: RiskCollector) {
    /**
     * Calls prepare before the probe, as the first and second checks do.
     */
    suspend fun check(): Boolean { RiskCollector.prepare(outer); return ListenerHolder.checkThird() }
}
