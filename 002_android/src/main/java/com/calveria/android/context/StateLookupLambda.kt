package com.calveria.android.context

internal class StateLookupLambda(
    private val owner: ShieldContext,
) : suspend (InfoResult<String>) -> InfoResult<String> {
    /**
     * The input result is ignored; the owner's state lookup supplies the value.
     */
    override suspend operator fun invoke(p1: InfoResult<String>): InfoResult<String> {
        return InfoResult(owner.lookupState())
    }
}
