package com.calveria.android.context

/**
 * Swallows any throwable and yields an empty result, so the chain keeps going.
 */
internal class NullFailureLambda() : suspend (Throwable) -> InfoResult {
    override suspend fun invoke(value: Throwable): InfoResult {
        return InfoResult()
    }
}
