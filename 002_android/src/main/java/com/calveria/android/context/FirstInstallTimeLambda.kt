package com.calveria.android.context

/**
 * First-install time of the package. A missing package info collapses to `0L`.
 */
internal class FirstInstallTimeLambda(
    private val owner: ShieldContext,
) : suspend (InfoResult) -> InfoResult {
    /**
     * The input result is ignored; only the install package info is read.
     */
    override suspend operator fun invoke(input: InfoResult): InfoResult {
        // A null package info yields 0L rather than failing.
        val ms = owner.getInstallPackageInfo(
            0,
            1,
        )?.firstInstallTime ?: 0L
        return InfoResult(ms)
    }
}
