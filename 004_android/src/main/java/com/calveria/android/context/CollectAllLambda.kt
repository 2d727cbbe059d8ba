package com.calveria.android.context

import com.calveria.android.internal.SettingsUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * Runs every [RequestConfig] concurrently and merges their result maps.
 * The collected lists are joined into [outputMap], which is then stored
 * as a JSON string in the merged map when it is not empty.
 */
internal class CollectAllLambda(

    /** Providers to run. */
    private val holders: List<RequestConfig>,

    /** Receives the joined lists; serialized into the result when not empty. */
    private val outputMap: MutableMap<String, String>,
) {
    suspend operator fun invoke(scope: CoroutineScope): ConcurrentHashMap<String, Any> {
        val noSignalVals = arrayListOf<Any>()
        val ntcVals = arrayListOf<Any>()
        val values = holders.map { holder ->
            scope.async(
                context = holder.getDispatcher(),
                block = TimeoutCollect(holder, ntcVals, noSignalVals)
            )
        }.map {
            it.await()
        }.fold(ConcurrentHashMap<String, Any>()) { total, next ->
            total.putAll(next)
            total
        }
        if (noSignalVals.isNotEmpty()) {
            outputMap[""] = noSignalVals.joinToString()
        }
        if (ntcVals.isNotEmpty()) {
            outputMap[""] = ntcVals.joinToString()
        }
        if (outputMap.isNotEmpty()) {
            values[""] =
                runCatching { JSONObject(outputMap.toMap()).toString() }.getOrElse {
                    SettingsUtils.serializeMap(outputMap)
                }
        }
        return values
    }
}
