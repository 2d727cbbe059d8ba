package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.calveria.android.diagnostics.DnsClient
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The public address that a STUN query reports ([DnsClient]) and the active network's transports.
 * Key names come from the native library, so without it nothing is collected.
 */
internal class NetworkInfoCollector(
    private val context: Context,
    results: MutableMap<String, String>,
    private val nativeUtils: NativeUtils,
    private val dnsClient: DnsClient,
) : BaseCollector(results) {

    fun collect(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        // Returns an empty list without the native library. STUN failures go to recordError
        // through the callback instead of being thrown here.
        return listOf(
            RequestConfig("${TAG}1", block = {
                val address = dnsClient.buildReportJson { recordError("stun", it) }
                ConcurrentHashMap<String, Any>().apply { put(nativeUtils.kIGF("publicAddress"), address) }
            }),
            RequestConfig("${TAG}2", block = {
                ConcurrentHashMap<String, Any>().apply { put(nativeUtils.kIGF("network"), activeNetwork()) }
            }),
        )
    }

    @SuppressLint("MissingPermission")
    private fun activeNetwork(): String {
        val data = linkedMapOf<String, String>()
        try {
            // Without ACCESS_NETWORK_STATE the result is "{}".
            if (SecurityUtils.hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // With no active network, capabilities is null and every transport reads "false".
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                TRANSPORTS.forEach { (name, transport) ->
                    data[name] = (capabilities?.hasTransport(transport) == true).toString()
                }
                // Every value is a string, e.g.
                // {"wifi":"true","cellular":"false","ethernet":"false","vpn":"false","metered":"false"}.
                data["metered"] = manager.isActiveNetworkMetered.toString()
            }
        } catch (e: Exception) {
            // Entries written before a failure stay in the result.
            recordError("network", e)
        }
        return JSONObject(data.toMap()).toString()
    }

    private companion object {
        val TAG: String = NetworkInfoCollector::class.java.simpleName
        val TRANSPORTS = mapOf(
            "wifi" to NetworkCapabilities.TRANSPORT_WIFI,
            "cellular" to NetworkCapabilities.TRANSPORT_CELLULAR,
            "ethernet" to NetworkCapabilities.TRANSPORT_ETHERNET,
            "vpn" to NetworkCapabilities.TRANSPORT_VPN,
        )
    }
}
