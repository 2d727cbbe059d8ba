package com.calveria.android.context

internal class PairCheckTask(
    private val outer: AppInfoCollector,
    private val checkResults: Map<String, String>
) {

    suspend operator fun invoke(): List<String?> {
        val rawTime = outer.getKeyHolder().h0IG()
        return listOf(
            rawTime,
            outer.pairCheck(rawTime, checkResults)
        )
    }
}
