/*
 * Builds a device-information map by creating a list of tagged collection tasks from many
 * collectors, then running them all at once and merging what they return into one concurrent map.
 * collectFingerprint blocks the calling thread on the IO dispatcher. It calls buildCollectors,
 * which fills the shared mutable info map and the task list, then runCollectors, which awaits
 * every task. The info map is passed to most collectors as they are built. It is serialized into
 * the result only after the tasks finish or fail. Separately, submit and flushCollectors start and
 * cancel work on a lazily created scheduler.
 */
package com.calveria.android.context

import android.content.Context
import com.google.gson.Gson
import com.calveria.android.diagnostics.AppSetIdFetcher
import com.calveria.android.diagnostics.DnsClient
import com.calveria.android.appset.StorageInfo
import com.calveria.android.internal.Logger
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.internal.SettingsUtils
import com.calveria.android.signal.Collector
import com.calveria.android.signal.Event
import com.calveria.android.worker.SignatureScheduler
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope

internal open class FingerprintEngine(
    private val context: Context,
    private val appId: String,
    private val appSecret: String,
    private val interval: Long,
    private val nativeUtils: NativeUtils,
    private val debug: Boolean,
    private val storage: PayloadCipher,
    private val channel: String,
    private val config: Collector,
) {
    /**
     * Parent job for the runBlocking in collectFingerprint.
     */
    private val job = Job()
    private var subCollector: AppInfoCollector? = null
    /**
     * Created on the first call to submit or flushCollectors, so calling flushCollectors first
     * creates a scheduler only to cancel it.
     */
    private val factory =
        lazy {
            SignatureScheduler(context, appId, nativeUtils)
        }

    fun submit(event: Event) {
        factory.value.start(event)
    }

    fun flushCollectors() {
        factory.value.cancel()
    }

    /**
     * runBlocking holds the calling thread until every task has completed, timed out or failed.
     */
    fun collectFingerprint(): ConcurrentMap<String, Any> =
        runBlocking(job + Dispatchers.IO) {
            val start = System.currentTimeMillis()
            val map = mutableMapOf<String, String>()
            val collectors = buildCollectors(map)
            val result = runCollectors(map, collectors)
            // Logs only the elapsed milliseconds, with no label.
            Logger.getDefault().debug("" + (System.currentTimeMillis() - start))
            result
        }

    /**
     * Tasks are added in this order, and runCollectors merges their outputs in the same order. On
     * a duplicate key, a later task's value replaces an earlier one.
     */
    protected open fun buildCollectors(info: MutableMap<String, String>): List<RequestConfig> =
        buildList {
            // Integer division turns an interval of 90500 into "90".
            addAll(ConfigFetcher(nativeUtils, appId, appSecret, (interval / 1000).toString(), channel).fetch())
            // Kept in a field. If collect returns null, this collector adds no tasks.
            subCollector = AppInfoCollector(context, info, nativeUtils, storage)
            subCollector?.collect()?.let { addAll(it) }
            addAll(
                DeviceIdentityCollector(
                    context,
                    info,
                    AppSetIdFetcher(context, info),
                    StorageInfo(context, info),
                    nativeUtils,
                ).collect(),
            )
            addAll(AdvertisingIdCollector(context, info, nativeUtils).collectIdentifiers())
            addAll(DeviceInfoCollector2(context, info, nativeUtils).getInfoList())
            // One tracker is shared by DeviceProbe and by the tasks that the tracker adds itself
            // further down.
            val locationTracker = LocationTracker(context, info, debug, nativeUtils, appId, config)
            addAll(DeviceProbe(context, info, locationTracker, nativeUtils).getTasks())
            addAll(TelephonyCollector(context, info, nativeUtils, appId).collect())
            addAll(ConfigProbe(context, info, nativeUtils).createProviders())
            addAll(NetworkInfoCollector(context, info, nativeUtils, DnsClient()).collect())
            addAll(locationTracker.getInfoList())
            addAll(SystemPropsCollector(info, nativeUtils).collect())
            addAll(PermissionCollector(context, info, nativeUtils, config).collect())
            // Wraps the same info map that the collectors above received.
            val infoMap = InfoMap(info)
            add(
                RequestConfig(
                    InfoMap::class.java.simpleName,
                    block = {
                        infoMap.invokeSuspend()
                    },
                )
            )

            addAll(RootCheckReporter(nativeUtils).buildTasks())
            addAll(ContextProbe(context, info, appId, nativeUtils).getTasks())
        }

    /**
     * supervisorScope stops one failed child from cancelling the others. TimeoutCollect already
     * turns failures and timeouts into empty maps.
     */
    private suspend fun runCollectors(
        info: Map<String, String>,
        collectors: List<RequestConfig>,
    ): ConcurrentMap<String, Any> =
        supervisorScope {
            val timeoutErrors = Collections.synchronizedList(mutableListOf<String>())
            val errors = Collections.synchronizedList(mutableListOf<String>())
            val result = ConcurrentHashMap<String, Any>()
            // Keys and values are Base64 strings. Only errors is written here; timeoutErrors is
            // not.
            fun populate() {
                result[SettingsUtils.base64Encode("extra")] = SettingsUtils.base64Encode(Gson().toJson(info))
                result[SettingsUtils.base64Encode("collectorErrors")] = SettingsUtils.base64Encode(Gson().toJson(errors))
            }
            try {
                collectors
                    .map {
                        async {
                            TimeoutCollect(it, timeoutErrors, errors).invoke()
                        }
                    }.awaitAll()
                    .forEach { result.putAll(it) }
                populate()
                result
            } catch (_: Exception) {
                populate()
                result
            }
        }

    internal companion object {
        val M1 = longArrayOf(115696684, 465979974, 1682363700, 877376979, 1150594963, 901252528)

        // Decodes an obfuscated string literal.
        fun decodeString(input: String) = buildString {
            val step = 0x6e5642d xor M1[0].toInt()
            val start = 0x344bb5d3 xor M1[3].toInt()
            val mask = 0x4494a0d1 xor M1[4].toInt()
            val modulus = 0x35b8fa4f xor M1[5].toInt()
            for (i in start..input.lastIndex) {
                val c = input[i]
                val charCode = (c.code + mask + step + (c.code.inv() or mask.inv())) - (c.code + mask - (c.code + mask + step + (c.code.inv() or mask.inv())))
                append((charCode xor (i % modulus)).toChar())
            }
        }
    }
}
