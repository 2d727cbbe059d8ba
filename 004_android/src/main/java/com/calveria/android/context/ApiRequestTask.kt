package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.signal.Collector

class ApiRequestTask(
    context: Context,
    endpoint: String,
    apiKey: String,
    timeoutMs: Long,
    utils: NativeUtils,
    isDebug: Boolean,
    cipher: PayloadCipher,
    sdkVersion: String,
    timezoneProbe: Collector
) : ApiClient(context, endpoint, apiKey, timeoutMs, utils, isDebug, cipher, sdkVersion, timezoneProbe) {
    override fun buildCollectors(map: Map<String, String>): List<RequestConfig> {
        return super.buildCollectors(map)
    }
}
