package com.calveria.android.context

internal class BooleanMapper : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(p1: InfoResult) = InfoResult(p1.flag).apply {
        message = p1.message
    }
}
