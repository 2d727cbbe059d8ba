package com.calveria.android.context

import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SettingsUtils
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class RootCheckReporter(
    private val nativeUtils: NativeUtils
) {
    companion object {
        /**
         * Simple class name, passed as the first argument of the single RequestConfig built by
         * buildTasks.
         */
        private val tag = RootCheckReporter::class.java.simpleName

        // Each char is XORed with a fixed key and with its index
        private fun decodeString(s: String): String {
            val sb = StringBuilder()
            for (i in 0 until s.length) {
                val c = s[i].code
                val k = 0xAEF0
                val delta = 1
                // Since c.inv() or k.inv() equals -(c and k) - 1, obf works out to c or k, and the
                // next line's 2 * (c or k) - (c + k) equals c xor k.
                val obf = (c + k + delta) + (c.inv() or k.inv())
                val mixed = obf - ((c + k) - obf)
                // The index part wraps every 0xFFFF characters, and toChar keeps only the low 16
                // bits of the result.
                sb.append((mixed xor (i % 0xFFFF)).toChar())
            }
            return sb.toString()
        }

        /**
         * JvmStatic makes this callable as a plain static method from Java; it only forwards to
         * the private collectReportJson of the given instance.
         */
        @JvmStatic
        fun reportJsonOf(m: RootCheckReporter): String {
            return m.collectReportJson()
        }
    }

    /**
     * The block is a lambda, so the report is gathered each time the block runs, not when
     * buildTasks is called; each run returns a fresh ConcurrentHashMap holding one entry with the
     * report JSON.
     */
    fun buildTasks(): List<RequestConfig> {
        return listOf(
            RequestConfig(
                tag,
                block = {
                    val result = ConcurrentHashMap<String, Any>()
                    result[""] = reportJsonOf(this)
                    result
                }
            )
        )
    }

    /**
     * Maps a filesystem path to the label recorded when that path exists; mapOf keeps insertion
     * order, so labels reach the report in declaration order.
     */
    private val pathLabels = mapOf(
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
        decodeString("") to decodeString(""),
    )

    /**
     * Steps run in a fixed order: path labels first, then the native result, then the fallback
     * token only if nothing was found; the list is wrapped under one key and turned into a JSON
     * string.
     */
    private fun collectReportJson(): String {
        val results = mutableListOf<String>()

        // 1. 记录存在的路径对应的标签
        pathLabels.forEach { (path, label) ->
            if (File(path).exists()) results += label
        }

        // 2. Native 层检查结果
        if (NativeLoader.isNativeAvailable()) {
            // Called only after NativeLoader reports native code is available, and its string is
            // added as one list element.
            val nativeResult = nativeUtils.m3kt()
            if (nativeResult.isNotEmpty()) {
                results += nativeResult
            }
        }

        // 3. 列表为空时加入 SettingsUtils 生成的值
        if (results.isEmpty()) {
            // This fallback means the serialized list is never empty.
            results += SettingsUtils.generateTimeToken()
        }

        val payload = mapOf(
            decodeString("") to results
        )

        // If building or serializing the JSONObject throws anything, including Errors since
        // Throwable is caught, the same payload is serialized by SettingsUtils.serializeMap
        // instead.
        return try {
            JSONObject(payload.toMap()).toString()
        } catch (e: Throwable) {
            SettingsUtils.serializeMap(payload)
        }
    }
}
