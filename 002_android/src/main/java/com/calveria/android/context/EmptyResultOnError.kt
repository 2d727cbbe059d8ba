package com.calveria.android.context

/** On failure, yields an empty [InfoResult]. */
internal class EmptyResultOnError {

    /**
     * Any throwable, whatever its kind, maps to the same empty result.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") e: Throwable): InfoResult =
        InfoResult()

}
