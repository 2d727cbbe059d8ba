package com.calveria.android.context

/** Logs the failure and continues with an empty [InfoResult]. */
internal class ReportErrorEmptyQ(@JvmField val owner: ShieldContext) {

    /**
     * The failure is logged, then replaced by an empty result, so the caller never sees it.
     */
    suspend operator fun invoke(e: Throwable): InfoResult {
        owner.log("h8b3", e)
        return InfoResult()
    }

}
