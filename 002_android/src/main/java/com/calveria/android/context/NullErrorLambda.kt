package com.calveria.android.context

/**
 * Returns an empty result on any error.
 */
internal class NullErrorLambda : suspend (Throwable) -> InfoResult {
    /**
     * The error is dropped without logging.
     */
    override suspend operator fun invoke(error: Throwable): InfoResult = InfoResult()
}
