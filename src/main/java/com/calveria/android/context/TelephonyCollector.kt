package com.calveria.android.context

import android.content.Context
import android.telephony.TelephonyManager
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Carrier and SIM details that need no permission. Key names come from the native library, so
 * without it nothing is collected.
 */
internal class TelephonyCollector(
    private val context: Context,
    results: MutableMap<String, String>,
    private val nativeUtils: NativeUtils,
    @Suppress("UNUSED_PARAMETER") appId: String,
) : BaseCollector(results) {

    fun collect(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        return listOf(
            RequestConfig("${TAG}1", block = {
                ConcurrentHashMap<String, Any>().apply { put(nativeUtils.kIGF("telephony"), carrierInfo()) }
            })
        )
    }

    private fun carrierInfo(): String {
        val data = linkedMapOf<String, String>()
        // If there is no telephony service the cast throws, the error is recorded, and the result
        // is "{}".
        try {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Operator codes are MCC plus MNC digits, e.g. "310260", and are empty when the device
            // is not registered.
            data["networkOperator"] = telephony.networkOperator.orEmpty()
            data["networkOperatorName"] = telephony.networkOperatorName.orEmpty()
            data["networkCountryIso"] = telephony.networkCountryIso.orEmpty()
            data["simOperator"] = telephony.simOperator.orEmpty()
            data["simOperatorName"] = telephony.simOperatorName.orEmpty()
            data["simCountryIso"] = telephony.simCountryIso.orEmpty()
            // simState and phoneType are sent as their integer constants, e.g. "5" for a ready
            // SIM.
            data["simState"] = telephony.simState.toString()
            data["phoneType"] = telephony.phoneType.toString()
            data["roaming"] = telephony.isNetworkRoaming.toString()
        } catch (e: Exception) {
            // Entries read before a failure stay in the result.
            recordError("telephony", e)
        }
        return JSONObject(data.toMap()).toString()
    }

    private companion object {
        val TAG: String = TelephonyCollector::class.java.simpleName
    }
}
