/*
 * Passes every constructor argument unchanged to FingerprintEngine. buildCollectors is overridden
 * only to call the parent with the same map, so the collector list is exactly FingerprintEngine's.
 */
package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.signal.Collector

internal class ApiRequestTask(
    context: Context,
    endpoint: String,
    apiKey: String,
    timeoutMs: Long,
    utils: NativeUtils,
    isDebug: Boolean,
    cipher: PayloadCipher,
    sdkVersion: String,
    timezoneProbe: Collector
) : FingerprintEngine(context, endpoint, apiKey, timeoutMs, utils, isDebug, cipher, sdkVersion, timezoneProbe) {
    /**
     * Returns the parent's list as is.
     */
    override fun buildCollectors(map: MutableMap<String, String>): List<RequestConfig> {
        return super.buildCollectors(map)
    }
}
