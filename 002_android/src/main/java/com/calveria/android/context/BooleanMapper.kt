package com.calveria.android.context

internal class BooleanMapper : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(input: InfoResult) = InfoResult(input.flag).apply {
        message = input.message
    }
}
