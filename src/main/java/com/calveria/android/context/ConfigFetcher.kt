package com.calveria.android.context

import com.calveria.android.http.HmacUtils
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's own configuration as fingerprint entries: site id, signal interval (seconds), channel,
 * and a timestamp signed with the site's secret (the secret itself is not sent). Key names come
 * from the native library, so without it nothing is collected.
 */
internal class ConfigFetcher(
    private val nativeUtils: NativeUtils,
    private val appId: String,
    private val appSecret: String,
    private val intervalSec: String,
    private val channel: String,
) {
    /**
     * Returns an empty list when the native library is missing.
     */
    fun fetch(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        // The block runs only when invoked, so the timestamp is taken then, not when fetch() is
        // called.
        return listOf(
            RequestConfig("${TAG}1", block = {
                val timestamp = System.currentTimeMillis()
                ConcurrentHashMap<String, Any>().apply {
                    put(nativeUtils.kIGF("siteId"), appId)
                    put(nativeUtils.kIGF("interval"), intervalSec)
                    put(nativeUtils.kIGF("channel"), channel)
                    // The sent timestamp is the same value that was signed, so the signature can
                    // be checked against it.
                    put(nativeUtils.kIGF("timestamp"), timestamp.toString())
                    put(nativeUtils.kIGF("signature"), HmacUtils.sign(timestamp, appId, appSecret))
                }
            })
        )
    }

    private companion object {
        val TAG: String = ConfigFetcher::class.java.simpleName
    }
}
