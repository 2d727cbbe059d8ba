package com.calveria.android.context

import com.calveria.android.internal.MapEncoder
import java.util.concurrent.ConcurrentHashMap

internal class StatusCollector(
    private val probe: ClipboardCollector,
    private val target: ConcurrentHashMap<String, Any>
) : suspend (InfoResult) -> InfoResult {

    override suspend fun invoke(input: InfoResult): InfoResult {
        val result = probe.collectStatus()
        target[""] = MapEncoder.encodeBoolean(result.first)
        return InfoResult(result.first).apply {
            status = result.first
            message = result.second
        }
    }
}
