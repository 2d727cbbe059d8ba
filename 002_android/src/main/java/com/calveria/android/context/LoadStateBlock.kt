/*
 * Replaces the incoming state with a result wrapping whatever the context's loadState returns.
 */
package com.calveria.android.context

internal class LoadStateBlock(private val context: ShieldContext) {
    suspend operator fun invoke(state: InfoResult): InfoResult {
        return InfoResult(context.loadState())
    }
}
