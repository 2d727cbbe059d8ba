package com.calveria.android.context

class InstallInfoCollector(private val owner: AppInfoCollector) {

    suspend operator fun invoke(): List<Any> {
        // Install time falls back to 0 when package info is null, so the list always has two
        // elements.
        return listOf<Any>(
            AppInfoCollector.getContext(owner).packageName,
            AppInfoCollector.getPackageInfo(owner, 0, 1)?.firstInstallTime ?: 0L
        )
    }
}
