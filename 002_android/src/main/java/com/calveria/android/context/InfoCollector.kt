package com.calveria.android.context

import com.calveria.android.internal.TaggedLogger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeout

internal class InfoCollector {
    /**
     * Runs every [InfoItem] in its own [Deferred] on the item's dispatcher inside a supervisor scope,
     * then merges the collected values and the timing metrics of all items.
     *
     * @param infoItems the list of the [InfoItem]s that need to be run
     */
    private suspend fun collectAll(
        infoItems: List<InfoItem>
    ): Pair<Map<String, Any?>, Map<String, String>> = supervisorScope {
        val results: List<Deferred<Pair<Map<String, Any?>, Map<String, String>>>> =
            infoItems.map { infoItem ->
                async(infoItem.dispatcher) {
                    collectItem(
                        infoItem.infoUnits,
                        infoItem.name,
                        infoItem.timeout
                    )
                }
            }

        val resultMap: MutableMap<String, Any?> = mutableMapOf()
        val resultMetricsMap: MutableMap<String, String> = mutableMapOf()

        // Awaiting in list order means that when two items share a key, the item later in the list
        // wins in putAll.
        results.forEach {
            val result = it.await()
            resultMap.putAll(result.first)
            resultMetricsMap.putAll(result.second)
        }


        resultMap to resultMetricsMap
    }

    /**
     * Collects the [InfoUnit]s one after another in order of their occurrence, each with the given
     * timeout; every unit receives the result of the previous one.
     *
     * @param units the list of the [InfoUnit] that needs to be run
     */
    private suspend fun collectItem(
        units: List<InfoUnit>,
        name: String,
        timeout: Long
    ): Pair<Map<String, Any?>, Map<String, String>> {
        val resultMap = mutableMapOf<String, Any?>()
        val metricsFormatted = mutableMapOf<String, String>()

        var previousInfo = InfoResult()
        val start = System.currentTimeMillis()
        units.forEach { unit ->
            // a failure of the timeout fallback is handled like any other failure of the unit
            val result = runCatching {
                try {
                    // The timeout applies to each unit separately, so an item with three units may
                    // take up to three times the timeout in total.
                    withTimeout(timeout) {
                        timedInvoke(unit, previousInfo)
                    }
                } catch (exception: TimeoutCancellationException) {
                    // The fallback result replaces the timed-out value and is passed on as the
                    // previous info of the next unit, so the chain continues.
                    unit.timeout()
                }
            }.getOrElse { throwable ->
                // A cancelled caller stops the loop instead of running further units.
                currentCoroutineContext().ensureActive()
                unit.exception(throwable)
            }
            // A failed or timed-out unit still hands its fallback result to the next unit.
            previousInfo = result
            // Units with an empty key only feed the next unit and are left out of the result map.
            if (unit.key.isNotEmpty()) {
                resultMap[unit.key] = result.data
            }
        }
        // This metric is the wall time of the whole item, timeouts and fallbacks included, keyed
        // by the item name.
        metricsFormatted[name] = "${System.currentTimeMillis() - start}"

        return resultMap to metricsFormatted
    }

    /**
     * Invokes the unit and logs how long the call took.
     *
     * @param unit the unit that needs to be performed timed
     */
    private suspend fun timedInvoke(unit: InfoUnit, previousInfo: InfoResult): InfoResult {
        val start = System.currentTimeMillis()
        val result = unit.value(previousInfo)
        TaggedLogger.getDefault().debug("SHIELD FP PROCESS: ${unit.name} time take ${System.currentTimeMillis() - start} on ${Thread.currentThread().name}")
        return result
    }

}
