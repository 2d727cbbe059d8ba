package com.calveria.android.context

import android.content.pm.PackageInfo
import android.os.Build
import com.calveria.android.internal.SettingsUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class VersionInfoCollector(private val owner: AppInfoCollector) {

    /**
     * Always returns both version keys, even when package info cannot be read.
     */
    suspend operator fun invoke(): ConcurrentMap<String, Any> {
        val packageInfo: PackageInfo? = AppInfoCollector.getPackageInfo(owner, 0, 1)
        val versionMap = ConcurrentHashMap<String, Any>()
        // If package info is null, a generated time token is stored in place of the version name,
        // so the key is never absent.
        versionMap[AppInfoCollector.getProbe(owner).kIGF("a")] = packageInfo?.versionName ?: SettingsUtils.generateTimeToken()
        // From API 28 the long version code is used, because versionCode is deprecated there.
        // Older releases read the int field.
        versionMap[AppInfoCollector.getProbe(owner).kIGF("b")] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode?.toString() ?: SettingsUtils.generateTimeToken()
        } else {
            packageInfo?.versionCode?.toString() ?: SettingsUtils.generateTimeToken()
        }
        return versionMap
    }
}
