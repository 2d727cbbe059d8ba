package com.calveria.android.context

import android.os.Build
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.worker.ValueLoader
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Build properties of the device and the boot state that [ValueLoader] reads. Key names come from
 * the native library, so without it nothing is collected.
 */
internal class SystemPropsCollector(
    results: MutableMap<String, String>,
    private val nativeUtils: NativeUtils,
) : BaseCollector(results) {

    fun collect(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        return listOf(
            RequestConfig("${TAG}1", block = {
                ConcurrentHashMap<String, Any>().apply { put(nativeUtils.kIGF("systemProps"), properties()) }
            })
        )
    }

    private fun properties(): String {
        // These fields are read outside the try; only the radio and boot state below can fail.
        val data = linkedMapOf(
            "board" to Build.BOARD,
            "bootloader" to Build.BOOTLOADER,
            "brand" to Build.BRAND,
            "device" to Build.DEVICE,
            "fingerprint" to Build.FINGERPRINT,
            "hardware" to Build.HARDWARE,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "product" to Build.PRODUCT,
            "tags" to Build.TAGS,
            "type" to Build.TYPE,
        )
        try {
            // getRadioVersion can return null, which is sent as "".
            data["radio"] = Build.getRadioVersion().orEmpty()
            // The boot state is whatever ValueLoader's toString gives.
            data["bootState"] = ValueLoader().toString()
        } catch (e: Exception) {
            // On failure the build fields are still sent, and so is the radio value if it was read
            // first.
            recordError("systemProps", e)
        }
        return JSONObject(data.toMap()).toString()
    }

    private companion object {
        val TAG: String = SystemPropsCollector::class.java.simpleName
    }
}
