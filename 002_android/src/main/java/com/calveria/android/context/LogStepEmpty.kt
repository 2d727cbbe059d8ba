package com.calveria.android.context

/** Records an event on [owner] and yields an empty [InfoResult]. */
internal class LogStepEmpty(@JvmField val owner: ShieldContext) {

    /**
     * The event is logged before the empty result is returned.
     */
    suspend operator fun invoke(): InfoResult {
        owner.logEvent("0drw")
        return InfoResult()
    }

}
