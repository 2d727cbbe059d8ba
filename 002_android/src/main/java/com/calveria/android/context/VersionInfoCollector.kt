package com.calveria.android.context

import android.content.pm.PackageInfo
import android.os.Build
import com.calveria.android.internal.MapEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal class VersionInfoCollector(
    private val owner: ShieldContext,
) : suspend () -> ConcurrentMap<String, Any> {
    override suspend fun invoke(): ConcurrentMap<String, Any> {
        // The package info may be null; each entry below then takes the fallback value.
        val pkg: PackageInfo? = owner.packageInfo(
            1568456321L.toInt() xor 0x5d7cbe81,
            1534846895L.toInt() xor 0x5b7be7ae,
        )
        // Concurrent map, so callers may read or add entries while other coroutines do too.
        val info: ConcurrentMap<String, Any> = ConcurrentHashMap<String, Any>()
        info[ShieldContext.getAdvertisingCollector(owner).decodeKey("a")] =
            pkg?.versionName ?: MapEncoder.fallbackValue()
        // longVersionCode is only available from API 28 on
        info[ShieldContext.getAdvertisingCollector(owner).decodeKey("b")] =
            if (Build.VERSION.SDK_INT >= 1378638887L.toInt() xor 0x522c5c3b) {
                // The older versionCode field is used below this level, so both branches yield a
                // string.
                pkg?.longVersionCode?.toString() ?: MapEncoder.fallbackValue()
            } else {
                pkg?.versionCode?.toString() ?: MapEncoder.fallbackValue()
            }
        return info
    }
}
