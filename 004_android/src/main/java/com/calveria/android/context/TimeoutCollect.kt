/*
 * Runs one task under that task's own timeout and always returns a map, so many instances can be
 * awaited together without one failure aborting the rest. A normal run returns the task's output.
 * A thrown exception adds the tag plus the exception to errors, and an expired timeout adds the
 * formatted tag to timeoutErrors; both cases return an empty map.
 */
package com.calveria.android.context

import com.calveria.android.internal.Logger
import com.calveria.android.internal.SettingsUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal class TimeoutCollect(
    val collector: RequestConfig,
    val timeoutErrors: MutableList<String>,
    private val errors: MutableList<String>,
) {
    suspend operator fun invoke(): ConcurrentMap<String, Any> =
        try {
            withTimeout(collector.timeoutMillis) {
                val start = System.currentTimeMillis()
                try {
                    // The elapsed time is measured from inside withTimeout, so time spent before
                    // the block starts is not counted.
                    val result = collector.block()

                    Logger.getDefault().debug(
                        "SHIELD FP PROCESS: ${collector.tag} time take ${System.currentTimeMillis() - start}" +
                            "" + Thread.currentThread().name + ", size is ${result.size}",
                    )

                    result
                } catch (exception: Throwable) {
                    // The tag text and the exception's string form are concatenated with no
                    // separator.
                    errors.add(SettingsUtils.formatTag(collector.tag) + exception)
                    ConcurrentHashMap()
                }
            }
        } catch (_: TimeoutCancellationException) {
            // Only the formatted tag is recorded, with no elapsed time.
            timeoutErrors.add(SettingsUtils.formatTag(collector.tag))
            ConcurrentHashMap()
        }
}
