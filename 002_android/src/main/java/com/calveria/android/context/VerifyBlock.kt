/*
 * Runs the context's verify over the results map and stores an encoded flag of the locator data
 * there. It returns that data with the verify params attached as detail.
 */
package com.calveria.android.context

import com.calveria.android.internal.MapEncoder
import java.util.concurrent.ConcurrentHashMap

internal class VerifyBlock(
    private val context: ShieldContext,
    private val results: ConcurrentHashMap<String, String>
) {
    suspend operator fun invoke(state: InfoResult): InfoResult {
        val (locatorData, params) = context.verify(results)
        results["l6gv"] = MapEncoder.encodeFlag(locatorData)
        return InfoResult(locatorData).apply { setDetail(params) }
    }
}
