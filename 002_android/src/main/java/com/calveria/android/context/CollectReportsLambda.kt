/*
 * Builds a fixed list of named items, each holding units that pair a resolved key with a collect
 * step, an error handler and a sequence step. Every collect step writes into one shared map. After
 * a preparation call on the owner, the items run on the IO dispatcher through CollectAllCoroutine,
 * which yields a report map and a state map. The shared values are then recorded on the owner and
 * the state map goes to its summary. Finally the report map and the values are encoded and
 * returned under two helper-resolved keys.
 */
package com.calveria.android.context

import com.calveria.android.internal.MapEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each call builds a fresh values map and item list, so nothing carries over between calls except
 * what the owner itself keeps.
 */
internal class CollectReportsLambda(private val owner: ContextChecker) : suspend () -> ConcurrentMap<String, Any> {
    override suspend operator fun invoke(): ConcurrentMap<String, Any> {
        // A ConcurrentHashMap, so writes from steps running on the IO dispatcher rather than the
        // calling thread stay consistent; its whole contents are encoded at the end.
        val values = ConcurrentHashMap<String, Any>()
        // Unit keys are the checker prefix plus a number from 1 to 18. Item j9do is the only one
        // with two units, pairing the full check (13) with StateFlagMapper (14). Units 12 and 18
        // use the cache check and cache write steps instead of a numbered collect step.
        val items = listOf(
            InfoItem(
                "og21",
                listOf(InfoUnit(ContextChecker.prefix() + '1', ContextChecker.getHelper(owner).resolveKey("dc"), CollectStepForUnit1(owner, values), ErrorFallbackForUnit1(), SequenceStepForUnit1(owner)))
            ),
            InfoItem(
                "w2vi",
                listOf(InfoUnit(ContextChecker.prefix() + '2', ContextChecker.getHelper(owner).resolveKey("dd"), CollectStepForUnit2(owner, values), ErrorFallbackForUnit2(), SequenceStepForUnit2(owner)))
            ),
            InfoItem(
                "ujq1",
                listOf(InfoUnit(ContextChecker.prefix() + '3', ContextChecker.getHelper(owner).resolveKey("de"), CollectStepForUnit3(owner, values), ErrorSwallowHandler(), SequenceStepForUnit3(owner)))
            ),
            InfoItem(
                "ztg4",
                listOf(InfoUnit(ContextChecker.prefix() + '4', ContextChecker.getHelper(owner).resolveKey("df"), CollectStepForUnit4(owner, values), ErrorFallbackForUnit4(), SequenceStepForUnit4(owner)))
            ),
            InfoItem(
                "z5s9",
                listOf(InfoUnit(ContextChecker.prefix() + '5', ContextChecker.getHelper(owner).resolveKey("dg"), CollectStepForUnit5(owner, values), ErrorDiscardHandler(), SequenceStepForUnit5(owner)))
            ),
            InfoItem(
                "gjes",
                listOf(InfoUnit(ContextChecker.prefix() + '6', ContextChecker.getHelper(owner).resolveKey("dh"), CollectStepForUnit6(owner, values), ErrorFallbackForUnit6(), SequenceStepForUnit6(owner)))
            ),
            InfoItem(
                "0e6n",
                listOf(InfoUnit(ContextChecker.prefix() + '7', ContextChecker.getHelper(owner).resolveKey("di"), CollectStepForUnit7(owner, values), ErrorFallbackForUnit7(), SequenceStepForUnit7(owner)))
            ),
            InfoItem(
                "f1bh",
                listOf(InfoUnit(ContextChecker.prefix() + '8', ContextChecker.getHelper(owner).resolveKey("dj"), CollectStepForUnit8(owner, values), ErrorIgnoringHandler(), SequenceStepForUnit8(owner)))
            ),
            InfoItem(
                "mq0d",
                listOf(InfoUnit(ContextChecker.prefix() + '9', ContextChecker.getHelper(owner).resolveKey("dk"), CollectStepForUnit9(owner, values), ErrorFallbackForUnit9(), SequenceStepForUnit9(owner)))
            ),
            InfoItem(
                "ulzm",
                listOf(InfoUnit(ContextChecker.prefix() + "10", ContextChecker.getHelper(owner).resolveKey("dm"), CollectStepForUnit10(owner, values), ErrorResultEmpty(), SequenceStepForUnit10(owner)))
            ),
            InfoItem(
                "z42i",
                listOf(InfoUnit(ContextChecker.prefix() + "11", ContextChecker.getHelper(owner).resolveKey("dn"), CollectStepForUnit11(owner, values), ErrorPassThroughHandler(), SequenceStepForUnit11(owner)))
            ),
            InfoItem(
                "lx30",
                listOf(InfoUnit(ContextChecker.prefix() + "12", ContextChecker.getHelper(owner).resolveKey("dq"), CacheCheckStep(owner, values), ErrorFallbackForUnit12(owner), SequenceStepForUnit12(owner)))
            ),
            InfoItem(
                "j9do",
                listOf(
                    InfoUnit(ContextChecker.prefix() + "13", ContextChecker.getHelper(owner).resolveKey("do"), CheckResultLambda(owner, values), ErrorFallbackForUnit13(), SequenceStepForUnit13(owner)),
                    InfoUnit(ContextChecker.prefix() + "14", ContextChecker.getHelper(owner).resolveKey("fr"), StateFlagMapper(), ErrorFallbackForUnit14(), SequenceStepForUnit14())
                )
            ),
            InfoItem(
                "l4nc",
                listOf(InfoUnit(ContextChecker.prefix() + "15", ContextChecker.getHelper(owner).resolveKey("dp"), CollectStepForUnit15(owner, values), ErrorFallbackForUnit15(), SequenceStepForUnit15(owner)))
            ),
            InfoItem(
                "slm6",
                listOf(InfoUnit(ContextChecker.prefix() + "16", ContextChecker.getHelper(owner).resolveKey("dl"), CollectStepForUnit16(owner, values), ErrorFallbackForUnit16(), SequenceStepForUnit16(owner)))
            ),
            InfoItem(
                "rcfb",
                listOf(InfoUnit(ContextChecker.prefix() + "17", ContextChecker.getHelper(owner).resolveKey("ard_a"), CollectStepForUnit17(owner, values), ErrorFallbackForUnit17(), SequenceStepForUnit17(owner)))
            ),
            InfoItem(
                "54n3",
                listOf(InfoUnit(ContextChecker.prefix() + "18", "", CacheWriteStep(owner, values), ErrorFallbackForUnit18(), SequenceStepForUnit18(owner)))
            )
        )
        // Runs before the items are handed to the collector.
        ContextChecker.prepare(owner)
        // CollectAllCoroutine takes a mutable list, so the item list is copied first.
        val mutableUnits = items.toMutableList()
        // withContext suspends until the block returns its pair, so the code below sees the
        // finished report and state maps.
        val (reportMap, stateMap) = withContext(Dispatchers.IO) {
            CollectAllCoroutine(mutableUnits).invoke(this)
        }
        // Called only after collection has returned, so it sees every value the steps wrote.
        ContextChecker.recordKeys(owner, values)
        owner.reportSummary(stateMap)
        // On encoding failure the error is recorded and plain string forms are sent instead
        val converted = try {
            // Both maps are encoded inside one try, so if either fails both fall back to toString.
            // For example, a failure on values also discards an already encoded reportMap.
            MapEncoder.encode(reportMap) to
            MapEncoder.encode(values)
        } catch (error: Exception) {
            // Stored before values.toString() on the next line, so the error text is part of the
            // fallback string.
            values["ksv6"] = error.toString()
            reportMap.toString() to values.toString()
        }
        // The result holds just two entries, the encoded reports and the encoded values.
        return ConcurrentHashMap<String, Any>().apply {
            put(ContextChecker.getHelper(owner).resolveKey("cs"), converted.first)
            put(ContextChecker.getHelper(owner).resolveKey("fs"), converted.second)
        }
    }
}
