package com.calveria.android.context

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.network.HttpConnector
import java.util.concurrent.ConcurrentHashMap

abstract class BluetoothInfoCollector(
    private val context: Context,
    checkResults: MutableMap<String, String>,
    baseUrl: String?,
    private val nativeUtils: NativeUtils
) : BaseCollector(checkResults) {

    companion object {
        private val TAG = BluetoothInfoCollector::class.java.simpleName

        // Decodes an obfuscated string: each char is XOR-ed with a fixed key and its index.
        @JvmStatic
        fun decryptString(s: String): String {
            return s.mapIndexed { index, c -> (c.code xor 61966 xor (index % 65535)) }.joinToString("") { it.toChar().toString() }
        }
    }

    fun getNativeUtils(): NativeUtils = nativeUtils

    @SuppressLint("MissingPermission")
    private fun collectBondedDevices(): String {
        val devices = StringBuilder()
        if (SecurityUtils.hasPermission(context, decryptString(""))) {
            var bluetoothAdapter: BluetoothAdapter?
            try {
                if (Build.VERSION.SDK_INT >= 18) {
                    val bluetoothManager = context.getSystemService(decryptString(""))
                    bluetoothAdapter = (bluetoothManager as BluetoothManager).adapter
                } else {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                }
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                    return decryptString("")
                }
                bluetoothAdapter.bondedDevices?.let {
                    for (dev in it) {
                        devices.append(dev.address).append(decryptString(""))
                            .append(dev.name).append(decryptString(""))
                    }
                    if (devices.isNotEmpty()) {
                        devices.setLength(devices.length - 1)
                    }
                    return devices.toString()
                }
                return decryptString("")
            } catch (e: Exception) {
                recordError(decryptString(""), e)
                return decryptString("")
            }
        }
        return decryptString("")
    }

    final override fun getTasks(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) {
            return emptyList()
        }
        return listOf(
            RequestConfig(
                tag = TAG + "1",
                block = {
                    val map = ConcurrentHashMap<String, Any>()
                    val bondedDevicesKey = nativeUtils.kIGF("")
                    map[bondedDevicesKey] = collectBondedDevices()
                    val localKey = nativeUtils.kIGF("")
                    map[localKey] = HttpConnector.currentFetchTime
                    map
                }
            )
        )
    }
}
