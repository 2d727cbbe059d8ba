package com.calveria.android.context

import com.calveria.android.internal.MapEncoder
import java.util.concurrent.ConcurrentHashMap

internal class ValueUpdater(
    private val target: ConcurrentHashMap<String, Any>
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(input: InfoResult): InfoResult {
        target[""] = MapEncoder.encodeString(input.message)
        return InfoResult(input.message)
    }
}
