package com.calveria.android.context

internal class PlatformIdLambda(
    private val owner: ShieldContext,
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(value: InfoResult): InfoResult {
        // The same key becomes both the payload and the message, so later steps can read either.
        val value: String = ShieldContext.getAdvertisingCollector(owner).nextKey()
        val result: InfoResult = InfoResult(value)
        result.message = value
        return result
    }
}
