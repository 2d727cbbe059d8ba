/*
 * Pipeline step that ignores its input, runs the owner's full check over the shared values and
 * returns the first output flagged with the second.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

internal class CheckResultLambda(private val owner: ContextChecker,
    private val values: ConcurrentHashMap<String, Any>) : InfoStep<InfoResult, InfoResult> {
    override suspend operator fun invoke(input: InfoResult): InfoResult {
        val (first, second) = ContextChecker.checkAll(owner, values)
        return InfoResult(first).also { result -> result.setFlag(second) }
    }
}
