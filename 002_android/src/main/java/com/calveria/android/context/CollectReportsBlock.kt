/*
 * Gathers reports from fourteen probes on the IO dispatcher and packs them into one concurrent
 * map. That map also holds extra context data and the encoded results map. The context is told to
 * begin collection before any probe runs. Probe failures go back to the context before anything is
 * encoded.
 */
package com.calveria.android.context

import com.calveria.android.internal.MapEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal class CollectReportsBlock(
    private val context: ShieldContext,
    private val probe1: InfoItem, private val probe2: InfoItem, private val probe3: InfoItem,
    private val probe4: InfoItem, private val probe5: InfoItem, private val probe6: InfoItem,
    private val probe7: InfoItem, private val probe8: InfoItem, private val probe9: InfoItem,
    private val probe10: InfoItem, private val probe11: InfoItem, private val probe12: InfoItem,
    private val probe13: InfoItem, private val probe14: InfoItem,
    private val results: ConcurrentHashMap<String, String>
) {
    suspend operator fun invoke(): ConcurrentMap<String, Any> {
        context.beginCollection()
        val probes = listOf(probe1, probe2, probe3, probe4, probe5, probe6, probe7,
            probe8, probe9, probe10, probe11, probe12, probe13, probe14)
        // collectAll runs in a scope built from the IO coroutine context, so probe work stays off
        // the caller's dispatcher. It yields reports and failures as a pair that is destructured
        // here.
        val (reports, failures) = withContext(Dispatchers.IO) {
            CoroutineScope(coroutineContext).collectAll(probes)
        }
        context.storeFailures(failures)
        val out = ConcurrentHashMap<String, Any>()
        out[context.keys.keyFor("fo")] = context.extraData
        // Encoding failures fall back to the plain string form of the map
        out[context.keys.keyFor("c")] = runCatching { MapEncoder.encode(reports) }.getOrElse {
            context.reportFailure("cxif"); reports.toString() }
        // Unlike the other two entries, this key is a fixed string rather than one from keyFor. On
        // an encoding error it falls back to toString after reporting a separate failure code.
        out["2xhp"] = runCatching { MapEncoder.encode(results) }.getOrElse {
            context.reportFailure("kvhn"); results.toString() }
        return out
    }
}
