package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.worker.InfoCollector
import java.util.concurrent.ConcurrentHashMap

/**
 * DeviceInfoCollector2 class is capable of collecting device information
 * through an [InfoCollector].
 *
 * @constructor a context and map are given for initializing class fields
 * @param context of the application
 * @param map passed to base class
 */
internal class DeviceInfoCollector2(context: Context, map: MutableMap<String, String>, private val nativeUtils: NativeUtils) :
        BaseCollector(map) {

    private val collector = InfoCollector(map, nativeUtils, context)

    /**
     * Returns a request collecting the device information if native library is available.
     *
     * @return List of Requests [RequestConfig]
     */
    fun getInfoList(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) {
            return emptyList()
        }

        return listOf(RequestConfig("${TAG}1") collectMap@ {
                    val infoMap = ConcurrentHashMap<String, Any>()
                    val pair = collectPair()
                    infoMap[nativeUtils.kIGF("")] = pair.first
                    infoMap[nativeUtils.kIGF("")] = pair.second
                    return@collectMap infoMap
                }
        )
    }

    private fun collectPair(): Pair<Any, Any> = collector.collectInfo()

    /**
     * Companion class which holds the TAG information
     */
    companion object {
        private val TAG = DeviceInfoCollector2::class.java.simpleName!!

        /**
         * Decodes an obfuscated string: each char is xored with a fixed key and its index.
         */
        @JvmStatic
        fun decrypt(s: String): String {
            val builder = StringBuilder()
            var i = 0
            while (i < s.length) {
                builder.append((s[i].code xor 0x2794 xor (i % 0xFFFF)).toChar())
                i++
            }
            return builder.toString()
        }
    }
}
