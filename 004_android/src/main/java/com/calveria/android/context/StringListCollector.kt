package com.calveria.android.context

class StringListCollector(private val owner: AppInfoCollector) {

    suspend operator fun invoke(): List<String> {
        // All three probes read the same context, and the result order is always bHkg, tZSB, then
        // oZSB.
        return listOf(
            AppInfoCollector.getProbe(owner).bHkg(AppInfoCollector.getContext(owner)),
            AppInfoCollector.getProbe(owner).tZSB(AppInfoCollector.getContext(owner)),
            AppInfoCollector.getProbe(owner).oZSB(AppInfoCollector.getContext(owner))
        )
    }
}
