package com.calveria.android.context

/** Logs the failure and continues with an empty [InfoResult]. */
internal class ReportErrorEmptyN(@JvmField val owner: ShieldContext) {

    /**
     * The failure is logged, then replaced by an empty result, so the caller never sees it.
     */
    suspend operator fun invoke(e: Throwable): InfoResult {
        owner.log("e4j5", e)
        return InfoResult()
    }

}
