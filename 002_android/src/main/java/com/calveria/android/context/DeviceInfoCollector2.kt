/*
 * Gathers the device's paired Bluetooth devices into one string and offers it as a single
 * CollectionTask. String literals pass through decrypt, which XORs each character with a 16-bit
 * LFSR stream from a fixed seed, before use as permission names, service names, separators and
 * fallback results. collectDeviceInfo yields no task unless the native library is loaded. When
 * run, the task calls buildBondedDevicesInfo and stores its output, plus a shared default value,
 * under keys from nativeUtils.
 */
package com.calveria.android.context

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import com.calveria.android.common.SharedConstants
import com.calveria.android.error.ErrorData
import com.calveria.android.internal.NativeLibLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldHelper
import java.util.concurrent.ConcurrentHashMap

abstract class DeviceInfoCollector2(
    val context: Context,
    errorData: ErrorData,
    customError: String?,
    val nativeUtils: NativeUtils,
) : Logger(errorData) {
    companion object {
        private const val seed = 0x53a3

        @JvmStatic
        fun decrypt(encrypted: String): String {
            // State restarts from seed on every call, so decoding is deterministic and independent
            // of earlier calls.
            var state = seed
            return buildString {
                var idx = 0
                while (idx < encrypted.length) {
                    // advance the LFSR state
                    val highBit =
                        state shr 0 xor (state shr 2) xor (state shr 3) xor (state shr 5) and 0x0001
                    // Shifts right and inserts the feedback bit at bit 15, keeping state within 16
                    // bits.
                    state = state shr 1 xor (highBit shl 0xf) and 0xFFFF
                    // extract char
                    val valu = encrypted[idx].code
                    val float = state

                    // State advances before the first character, so the seed itself never keys a
                    // character.
                    append((valu xor float).toChar())

                    idx++
                }
            }
        }

        private val TAG = DeviceInfoCollector2::class.java.simpleName
    }

    @SuppressLint("MissingPermission")
    private fun buildBondedDevicesInfo(): String {
        val buffer = StringBuilder()
        // Without the permission, a fallback string returns and Bluetooth is never touched.
        if (ShieldHelper.hasPermission(context, decrypt(""))) {
            try {
                // API 18 and later get the adapter from BluetoothManager; older versions use the
                // static default adapter.
                val bluetoothAdapter =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        val manager =
                            context.getSystemService(decrypt("")) as BluetoothManager
                        manager.adapter
                    } else {
                        BluetoothAdapter.getDefaultAdapter()
                    }

                // A missing adapter, a disabled adapter and a null bonded set each return their
                // own fallback string.
                if (bluetoothAdapter == null) {
                    return decrypt("")
                }
                if (!bluetoothAdapter.isEnabled) {
                    return decrypt("")
                }
                if (bluetoothAdapter.bondedDevices == null) {
                    return decrypt("")
                }
                val bondedDevices = bluetoothAdapter.bondedDevices
                // Each device appends address, separator, name, separator.
                for (device in bondedDevices) {
                    buffer.append(device.address)
                    buffer.append(decrypt(""))
                    buffer.append(device.name)
                    buffer.append(decrypt(""))
                }
                if (buffer.isNotEmpty()) {
                    // Removes one character after the last device's name; an empty bonded set
                    // skips this and returns an empty string.
                    buffer.setLength(buffer.length - 1)
                }

                return buffer.toString()
            } catch (e: Exception) {
                // The exception goes to a with a message, then control falls through to the
                // fallback after the if.
                a(decrypt(""), e)
            }
        } else {
            return decrypt("")
        }
        return decrypt("")
    }

    internal open fun collectDeviceInfo(): List<CollectionTask> {
        if (!NativeLibLoader.isLoaded()) {
            return emptyList()
        }

        val collectionTask = CollectionTask(Pair(TAG, decrypt(""))) {
            // A fresh map is built on each run; the second entry always holds
            // SharedConstants.DEFAULT_VALUE.
            val map = ConcurrentHashMap<String, Any>()
            map.put(
                nativeUtils.kIGF(""),
                buildBondedDevicesInfo()
            )
            map.put(
                nativeUtils.kIGF(""),
                SharedConstants.DEFAULT_VALUE
            )
            return@CollectionTask map
        }
        return listOf(collectionTask)
    }
}
