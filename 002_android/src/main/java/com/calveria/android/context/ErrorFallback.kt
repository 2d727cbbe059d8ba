package com.calveria.android.context

internal class ErrorFallback: suspend (Throwable) -> InfoResult {
    override suspend fun invoke(e: Throwable) = InfoResult()
}
