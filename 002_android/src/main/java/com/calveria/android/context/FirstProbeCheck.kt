package com.calveria.android.context

import com.calveria.android.appset.ListenerHolder

/** first-probe check — prepares the collector, then runs the first probe. */
internal class FirstProbeCheck(private val outer: RiskCollector) {
    /**
     * Each check calls prepare itself because the three probes run concurrently.
     */
    suspend fun check(): Boolean { RiskCollector.prepare(outer); return ListenerHolder.checkFirst() }
}
