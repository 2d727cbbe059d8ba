package com.calveria.android.context

import android.content.Context
import com.calveria.android.appset.StorageInfo
import com.calveria.android.diagnostics.AppSetIdFetcher
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Identifiers that outlive the app session: the Play App Set id and the device's storage figures.
 * Key names come from the native library, so without it nothing is collected.
 */
internal class DeviceIdentityCollector(
    private val context: Context,
    results: MutableMap<String, String>,
    private val appSetIdFetcher: AppSetIdFetcher,
    private val storage: StorageInfo,
    private val nativeUtils: NativeUtils,
) : BaseCollector(results) {

    /**
     * Returns an empty list without the native library. Each request builds its own one-entry map,
     * and values are fetched only when its block runs.
     */
    fun collect(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        // loadInfo gets an empty callback, so nothing it reports through that callback is used.
        return listOf(
            RequestConfig("${TAG}1", block = {
                ConcurrentHashMap<String, Any>().apply { put(nativeUtils.kIGF("appSetId"), appSetIdFetcher.fetchAppSetId()) }
            }),
            RequestConfig("${TAG}2", block = {
                val info = storage.loadInfo {}
                ConcurrentHashMap<String, Any>().apply { put(nativeUtils.kIGF("storage"), info) }
            }),
        )
    }

    private companion object {
        val TAG: String = DeviceIdentityCollector::class.java.simpleName
    }
}
