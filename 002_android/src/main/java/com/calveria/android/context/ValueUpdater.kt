package com.calveria.android.context

import com.calveria.android.internal.MapEncoder
import java.util.concurrent.ConcurrentHashMap

internal class ValueUpdater(
    private val target: ConcurrentHashMap<String, Any>
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(p1: InfoResult): InfoResult {
        target[""] = MapEncoder.encodeString(p1.message)
        return InfoResult(p1.message)
    }
}
