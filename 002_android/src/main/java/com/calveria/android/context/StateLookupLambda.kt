/*
 * Ignores its input and wraps the value from the owner's lookupState in a new InfoResult.
 */
package com.calveria.android.context

internal class StateLookupLambda(
    private val owner: ShieldContext,
) : suspend (InfoResult) -> InfoResult {
    override suspend operator fun invoke(input: InfoResult): InfoResult {
        return InfoResult(owner.lookupState())
    }
}
