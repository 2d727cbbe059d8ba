package com.calveria.android.context

import android.content.Context
import com.calveria.android.error.ErrorData
import com.calveria.android.internal.MapEncoder
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap

internal class ShieldCollector(
    private val context: Context,
    errorData: ErrorData,
    private val nativeUtils: NativeUtils
) : Logger(errorData) {

    fun createTasks(): List<CollectionTask> = listOf(
        CollectionTask(
            key = TAG to decode(""),
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    put(decode(""), buildPayload())
                }
            }
        )
    )

    private fun buildPayload(): String {
        val payload = mutableListOf<String>()

        nativeUtils.getCache().forEach { (path, data) ->
            if (MapEncoder.isAvailable(context, path)) payload.add(data)
        }

        if (payload.isEmpty()) payload.add(decode(""))

        val jsonMap = mapOf(decode("") to payload)
        return runCatching { MapEncoder.encode(jsonMap) }
            .getOrElse {
                logError(decode(""))
                jsonMap.toString()
            }
    }

    companion object {
        private val TAG = ShieldCollector::class.java.simpleName

        // Each character is XOR-ed with 0xD92F.
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (c in s) {
                builder.append((c.code xor 0xD92F).toChar())
            }
            return builder.toString()
        }
    }
}
