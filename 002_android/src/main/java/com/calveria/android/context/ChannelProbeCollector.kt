/*
 * Starts three probe tasks as sibling coroutines in the caller's scope, then waits for each in a
 * fixed order. For each probe that reports true, it asks the collector's provider for that probe's
 * entry and appends it to the shared results list and builder.
 */
package com.calveria.android.context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ChannelProbeCollector(
    private val outer: RiskCollector,
    private val results: MutableList<Map<String, Any>>,
    private val builder: StringBuilder,
) {
    /** Runs three probes concurrently, then appends a result for each probe that reported true, in order. */
    suspend fun collect(scope: CoroutineScope) {
        val firstProbe = scope.async { FirstProbeTask(outer).run() }
        val secondProbe = scope.async { SecondProbeTask(outer).run() }
        val thirdProbe = scope.async { ThirdProbeTask(outer).run() }
        // Awaiting in sequence keeps appended entries in ch, ci, cj order, whichever probe
        // finishes first.
        if (firstProbe.await()) RiskCollector.appendResult(results, builder, RiskCollector.provider(outer).lookup("ch"))
        if (secondProbe.await()) RiskCollector.appendResult(results, builder, RiskCollector.provider(outer).lookup("ci"))
        if (thirdProbe.await()) RiskCollector.appendResult(results, builder, RiskCollector.provider(outer).lookup("cj"))
    }
}
