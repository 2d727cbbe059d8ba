package com.calveria.android.context

internal class EmptyFallback: suspend () -> InfoResult {
    override suspend fun invoke() = InfoResult()
}
